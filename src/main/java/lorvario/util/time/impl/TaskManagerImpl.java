/*
 * Runs Runnables when a bound Time reaches their due time. Binding adds the manager as a time
 * listener, so every time update calls update here. update runs each due task in order, and the
 * tasks come from a pool and go back to it after they run. Status holders report PENDING, RUNNING
 * and FINISHED to optional per-task listeners, and errors go to errorListeners. addAndWait builds
 * on these status events to block the caller until its task has run.
 */
package lorvario.util.time.impl;

import java.util.Comparator;
import java.util.Iterator;

import lorvario.util.lang.Bindable;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.pool.impl.PoolImpl;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryImpl;
import lorvario.util.time.Task;
import lorvario.util.time.TaskManager;
import lorvario.util.time.Time;

public class TaskManagerImpl extends Bindable.Impl<Time> implements Comparator<TaskImpl>, TaskManager, Time.Listener {

	Registry<TaskImpl> tasks = new RegistryImpl<TaskImpl>();
	/**
	 * Tasks are created only through this pool; remove puts them back, so a Task handle returned
	 * by add may later be reused for another task.
	 */
	PoolImpl<TaskImpl> pool = new PoolImpl<TaskImpl>(new Callable.CR() {
		public Object call() {
			return createTask();
		}

		public TaskImpl createTask() {
			return new TaskImpl();
		}
	});

	/**
	 * Error listener for tasks execution.
	 * 
	 */
	Registry<Callable.CP<Task>> errorListeners = new RegistryImpl<Callable.CP<Task>>();

	public TaskManagerImpl() {
	}

	public TaskManagerImpl(Time time) {
		bind(time);
	}

	@Override
	protected void afterBind() {
		// Without this registration update is never called and no task runs.
		this.getModel().listeners().add(this);
	}

	private void runTask(TaskImpl task) {
		synchronized (task) {
			// FINISHED is set in finally, so status listeners see it even when run throws, and
			// only after the error listeners were called.
			task.status.set(Task.Status.RUNNING);
			try {
				task.runnable.run();
			} catch (Exception e) {
				// Stored before the listeners are called, so both they and the FINISHED listeners
				// can read it through getError.
				task.error = e;

				if (!errorListeners.isEmpty()) {
					for (Callable.CP<Task> listener : errorListeners) {
						listener.call(task);
					}
				}
			} finally {
				task.status.set(Task.Status.FINISHED);
			}
		}
	}

	public int compare(TaskImpl o1, TaskImpl o2) {
		return o1.compareTo(o2);
	}

	public boolean isEmpty() {
		return tasks.isEmpty();
	}

	public Registry<Task> tasks() {
		return (Registry) tasks;
	}

	public Task add(Runnable runnable, float time, final Callable.CP<Task> taskStatusChangeListener) {
		synchronized (this) {
			TaskImpl task = pool.get();
			if (taskStatusChangeListener != null) {

				// The adapter is added before status is set to PENDING below, so the listener's
				// first call is for PENDING, then RUNNING and FINISHED.
				Holder.Listener.Adapter s = new Holder.Listener.Adapter() {
					@Override
					public void afterSet(Holder holder, Object v) {
						statusChanged(holder, (Task.Status) v);
					}

					public void statusChanged(Holder<Task.Status> holder, Task.Status newStatus) {
						taskStatusChangeListener.call(task);
					}
				};

				task.status.listeners().add(s);
			}

			task.time = time;
			task.runnable = runnable;
			task.status.set(Task.Status.PENDING);

			// update stops at the first task that is not yet due, so it relies on the registry
			// keeping tasks ordered by this manager as comparator.
			tasks.add(task, this);
			return task;
		}
	}

	public void remove(Task _task) {
		synchronized (this) {
			TaskImpl task = (TaskImpl) _task;

			tasks.remove(task);
			pool.put(task);
		}
	}

	public Task add(Runnable runnable) {
		return add(runnable, getModel().getTime(), null);
	}

	public Task addAfter(Runnable runnable, float dt) {
		// For example, at time 10 with dt 2.5 the task is due at 12.5.
		return add(runnable, getModel().getTime() + dt);
	}

	public void update(Time time) {
		if (!tasks.isEmpty()) {
			synchronized (this) {
				float currentTime = time.getTime();
				Iterator<TaskImpl> it = tasks.iterator();
				while (it.hasNext()) {
					TaskImpl task = it.next();

					// A task is due when its time is at or before now; with now 5.0 and tasks at
					// 4, 5 and 6, the first two run and the loop stops at 6.
					if (task.time <= currentTime) {
						runTask(task);
						remove(task);
					} else {
						// no more tasks
						tasks.terminateIterator(it);
						break;
					}
				}
			}
		}

	}

	public void reset(Time time) {
	}

	/**
	 * Add task and wait for it's completion
	 */
	public void addAndWait(Runnable runnable) {
		// Tasks run only inside update, so calling this on the thread that drives the time's
		// update would wait forever.
		FinishWaiter waiter = new FinishWaiter();
		add(runnable, waiter);
		boolean interrupted = false;
		synchronized (waiter) {
			while (!waiter.finished) {
				try {
					waiter.wait();
				} catch (InterruptedException e) {
					// An interrupt does not end the wait; it is remembered and the interrupt flag
					// is set again after the task has finished.
					interrupted = true;
				}
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		assert waiter.finished;

		if (waiter.error != null) {
			// The exception thrown by the task is passed on to the waiting thread.
			LangHelper.handleRuntime(waiter.error);
		}

	}

	public Task add(Runnable runnable, Callable.CP<Task> taskStatusChangeListener) {
		return add(runnable, getModel().getTime(), taskStatusChangeListener);
	}

	public Task add(Runnable runnable, float time) {
		return add(runnable, time, null);
	}

	public Registry<Callable.CP<Task>> errorListeners() {
		return errorListeners;
	}

	/**
	 * Called on every status change of its task; only FINISHED ends the wait.
	 */
	class FinishWaiter implements Callable.CP {
		boolean finished;
		Exception error;

		public void call(Object task) {
			onFinished((Task) task);
		}

		public void onFinished(Task task) {
			if (Task.Status.FINISHED.equals(task.status().get())) {
				finished = true;
				if (task.getError() != null) {
					this.error = task.getError();
				}

				synchronized (this) {
					// notify runs under the same lock that addAndWait waits on.
					notify();
				}
			}
		}
	}
}
