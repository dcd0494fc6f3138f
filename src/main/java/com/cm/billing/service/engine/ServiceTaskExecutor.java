/*
 * Queues service tasks and runs them one at a time on a single background thread, with itself as
 * the Runnable given to that thread. startNextTask moves the head of the queue into currentTask
 * only when no task is running. run invokes that task and records any exception as its failure.
 * finishCurrentTask then notifies the task's own listener and the shared doneListener, and starts
 * the next task. Listeners therefore run on the worker thread, and a failed task still counts as
 * done.
 */
package com.cm.billing.service.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceTaskExecutor<T> implements Runnable {
	protected ServiceTask<T> currentTask;
	protected T service;
	
	/**
	 * Synchronized because tasks can be added from other threads while the worker removes them.
	 */
	protected final List<ServiceTask<T>> taskQueue = Collections.synchronizedList(new ArrayList<ServiceTask<T>>(8));
	
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	
	public ServiceTaskExecutor() {
		this(null);
	}
	public ServiceTaskExecutor(T s) { 
		service = s;
	}

	@Override
	public void run() {
		try {
			currentTask.invoke(service);
		} catch (Exception e) { 
			handleFailure(e);
		}
		finishCurrentTask();
	}

	protected void handleFailure(Exception e) {
		currentTask.setFailed(e);
		e.printStackTrace();
	}

	public final void addTask(ServiceTask<T> task, ITaskCompletedListener l) {
		task.setListener(l);
		addTask(task);
	}
	
	public void addTask(ServiceTask<T> task) {
		taskQueue.add(task);
		startNextTask();
	}
	
	protected synchronized void startNextTask() {
		// Being synchronized stops two callers from both starting a task. currentTask stays set
		// until the worker finishes that task.
		if (currentTask == null && !taskQueue.isEmpty()) { // there are queued tasks and no task is running
			currentTask  = taskQueue.remove(0);
			executor.execute(this);
		}
	}

	public final ServiceTask<T> getCurrentTask() {
		return currentTask;
	}

	public void dispose() {
		// shutdownNow interrupts the running task, and the single-thread executor cannot be reused
		// afterwards.
		executor.shutdownNow(); 
		taskQueue.clear();
	}

	private void finishCurrentTask() {
		ServiceTask<T> task = currentTask;
		// Cleared before notifying, so a listener that adds a task, or the startNextTask call
		// below, can start the next one.
		currentTask = null;
		
		notifyTaskDone(task);
		
		startNextTask();
	}
	
	protected void notifyTaskDone(ServiceTask<T> task) {
		if (task.listener != null) {
			task.listener.taskDone(task);
			task.listener = null; // set to null to prevent any future dispatch
		}
		if (doneListener != null) {
			doneListener.taskDone(task);
		}
	}
	
	public final boolean isAllDone() {
		return currentTask == null && taskQueue.isEmpty();
	}
	
	@Deprecated
	public String debugState(String msg) {
		StringBuilder sb = new StringBuilder();
		
		ServiceTask<T> task = getCurrentTask();
		sb.append(msg).append('\n');
		if (task == null) {
			sb.append("Current task NULL");
		} else {
			sb.append("Current task ").append(task.getClass().getSimpleName());
		}
		sb.append('\n');
		sb.append("Task in queue "+taskQueue.size()); 
		for (ServiceTask<T> t : taskQueue) {
			sb.append('\n');
			sb.append(t);
		}
		return sb.toString();
	}
	
	public static interface ITaskCompletedListener {
		/**
		 * @param task the completed task. You could check its fail state.
		 */
		public void taskDone(ServiceTask task);
	}
	
	public ITaskCompletedListener doneListener;
	public void setDoneListener(ITaskCompletedListener l) {
		doneListener = l;
	}
}
