/*
 * Runs service tasks one at a time against a service that must be bound first. Before starting or
 * running a task it checks the binder. If no service is held, it requests a bind and leaves the
 * task queued, and the connection callback restarts the queue. A failed bind fails every queued
 * task with UNABLE_TO_BIND_EXCEPTION, and a RemoteException from a task triggers an unbind.
 */
package com.cm.billing.service.engine;

import android.os.RemoteException;

import java.util.ArrayList;

public class BindableServiceTaskExecutor<T> extends ServiceTaskExecutor<T> implements AbstractServiceBinder.IServiceBindListener  {
	private AbstractServiceBinder<T> binder;
	public static final Exception UNABLE_TO_BIND_EXCEPTION = new Exception("Unable to bind.");
	
	public BindableServiceTaskExecutor(AbstractServiceBinder<T> b) {
		binder = b;
		// Registering itself lets connection events drive the queue.
		b.setListener(this);
	}
	
	@Override
	public void onServiceConnected() {
		// service connected, run tasks which remained in the queue
		startNextTask();
	}
	@Override
	public void onServiceDisconnected() {
		
	}
	@Override
	public void onServiceFailedToBind() {
		// a copy: a done listener may dispose this executor, which clears the queue
		for (ServiceTask<T> task : new ArrayList<ServiceTask<T>>(taskQueue)) {
			task.setFailed(UNABLE_TO_BIND_EXCEPTION);
			notifyTaskDone(task);
		}
		taskQueue.clear();
	}

	/**
	 * If it's needed, binds the service.
	 */
	@Override
	protected void startNextTask() {
		if (binder.getService() == null) {
			binder.bindService();
		} else {
			super.startNextTask();
		}
	}

	@Override
	protected void handleFailure(Exception e) {
		super.handleFailure(e);
		// DeadObjectException extends RemoteException, which says that the binder connection has died
		if (e instanceof RemoteException) {
			binder.unbindService();
		}
	}
	
	@Override
	public void dispose() {
		super.dispose(); 
		binder.unbindService();
	}

	// intercepts service fetching
	@Override
	public void run() {
		service = binder.getService();
		if (service == null) {
			// service not connected yet - bind again!
			taskQueue.add(0, currentTask);
			// Must be null again, or startNextTask would never start another task.
			currentTask = null;
			binder.bindService();
		} else {
			super.run();
		}
	}
	
	public void unbindService() {
		binder.unbindService();
	}
}
