/*
 * Holds one scheduled task for the task manager: the Runnable, its due time, an observable status
 * and any exception it threw. Instances are pooled, so reset clears all of these, including status
 * listeners.
 */
package lorvario.util.time.impl;

import lorvario.util.lang.Holder;
import lorvario.util.lang.pool.Poolable;
import lorvario.util.time.Task;

public class TaskImpl implements Comparable<TaskImpl>, Poolable, lorvario.util.time.Task {

	public Runnable runnable;
	public float time;
	Holder<Status> status = new Holder.Impl<Status>();

	Exception error;

	/**
	 * Do not change status manually!
	 */
	TaskImpl() {
	}

	public int compareTo(TaskImpl o) {
		float f = this.time - o.time;
		// Orders by due time only; for example, tasks due at 2.0 and 3.5 give -1, and equal times
		// give 0.
		return f == 0f ? 0 : f < 0f ? -1 : 1;
	}

	public void reset() {
		runnable = null;
		time = 0;
		status.listeners().removeAll();
		status.set(null);
		error = null;
	}

	public float getTime() {
		return time;
	}

	public Holder<Status> status() {
		return status;
	}

	public Exception getError() {
		return error;
	}

}
