/*
 * Represents one call to invoke on a service, together with a failure reason and a per-task
 * completion listener. A task counts as failed once any reason is set. The executor calls its
 * listener once and then clears it.
 */
package com.cm.billing.service.engine;

/**
 * Encapsulates a call to the service, reports about failures and tracks completion using listeners.
 *
 * @param <T> service type
 */
public abstract class ServiceTask<T> {
	private Object failedReason;// usually - the exception
	
	protected abstract void invoke(T service) throws Exception;
	
	/**
	 * Marks the task as failed; a null reason is stored as "null".
	 */
	public void setFailed(Object reason) {
		// Mapping null to a string keeps isFailed true even when no reason is given.
		failedReason = reason == null ? "null" : reason;
	}
	
	public final Object getFailedReason() {
		return failedReason;
	}
	
	public final boolean isFailed() {
		return failedReason != null;
	}
	
	ServiceTaskExecutor.ITaskCompletedListener listener;
	
	public void setListener(ServiceTaskExecutor.ITaskCompletedListener listener) {
		this.listener = listener;
	}
}
