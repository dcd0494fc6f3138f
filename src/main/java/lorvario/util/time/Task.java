/*
 * Declares a poolable unit of work exposing an error, a time and a holder for its status.
 */
package lorvario.util.time;

import lorvario.util.lang.Holder;
import lorvario.util.lang.pool.Poolable;

public interface Task extends Poolable {

	public static enum Status {
		PENDING, RUNNING, FINISHED
	}

	Exception getError();

	float getTime();

	Holder<Status> status();

}
