/*
 * Declares a scheduler bound to a Time that takes runnables now, at a start time or after a delay,
 * optionally with a finish callback, plus a waiting add, error listeners and removal.
 */
package lorvario.util.time;

import lorvario.util.lang.Bindable;
import lorvario.util.lang.Callable;
import lorvario.util.lang.registry.Registry;

public interface TaskManager extends Bindable<Time> {

	Task add(Runnable runnable);

	Task add(Runnable runnable, float startTime);

	Task add(Runnable runnable, float startTime, Callable.CP<Task> onFinish);

	Task add(Runnable runnable, Callable.CP<Task> onFinish);

	Task addAfter(Runnable runnable, float afterTime);

	void addAndWait(Runnable runnable);

	Registry<Callable.CP<Task>> errorListeners();

	void remove(Task task);

	Registry<Task> tasks();

}
