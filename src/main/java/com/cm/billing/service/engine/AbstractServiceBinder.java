/*
 * Base for connecting to a service of type T. It holds the connected instance in service and
 * reports connect, disconnect and bind-failure events to one listener. The task executor drives
 * bindService and unbindService.
 */
package com.cm.billing.service.engine;

/**
 * Wraps all the bind/unbind/connection stuff from services.
 * At most times we shouldn't use them directly - wrap with {@link BindableServiceTaskExecutor}. 
 *
 * @param <T> service type
 */
public abstract class AbstractServiceBinder<T> {

	public static interface IServiceBindListener {
		void onServiceConnected();
		void onServiceDisconnected();
		void onServiceFailedToBind();
	}
	protected IServiceBindListener listener;

	public void setListener(IServiceBindListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Null until a subclass sets it on connection. Callers test getService for null to decide
	 * whether to bind.
	 */
	protected T service;
	
	public final T getService() {
		return service;
	}

	abstract boolean bindService();

	abstract void unbindService();
	
}
