/*
 * Acts as the Android ServiceConnection for one bind intent. bindService asks the application
 * context to bind with auto-create. The system later calls onServiceConnected, where the subclass
 * turns the IBinder into T and the listener is notified. A bind that returns false or throws is
 * reported to the listener at once. On disconnect the service is cleared, so getService reads null
 * and the executor binds again.
 */
package com.cm.billing.service.engine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binds to an Android service and converts the received binder to the service interface.
 *
 * @param <T> service type.
 */
public abstract class AndroidServiceBinder<T extends IInterface> extends AbstractServiceBinder<T> implements ServiceConnection {

	private final Context context; 
	/**
	 * Kept as a single instance and reused for every bind.
	 */
	private final Intent bindIntent; 

	
	public AndroidServiceBinder(Context c, Intent bindIntent) {
		context = c;
		this.bindIntent = bindIntent;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The field is set before the listener runs, so the executor finds a live service when it
		// resumes the queue.
		service = toService(binder);
		
		System.out.println("AndroidServiceBinder.onServiceConnected() " + binder +" service "+service);
		if (listener != null) {
			listener.onServiceConnected();
		}
	}
	
	protected abstract T toService(IBinder binder);
	
	@Override
	public void onServiceDisconnected(ComponentName name) { 
		System.out.println("AndroidServiceBinder.onServiceDisconnected() "+name);
		service = null; // clear state
		if (listener != null) {
			listener.onServiceDisconnected();
		}
	}
	
	/**
	 * Binds through the application context.
	 */
	@Override
	public final boolean bindService() {
		try {
			// A false result means no connection callback will follow, so control falls through to
			// the failure report.
			if (context.getApplicationContext().bindService(bindIntent, this, Context.BIND_AUTO_CREATE)) {
    	    	return true;
    	    }
		} catch (Exception e) { 
			e.printStackTrace();
		}
		if (listener != null) {
			listener.onServiceFailedToBind();
		}
		return false;
	}

	
	@Override
	public final void unbindService() {
		try { 
			// Unbinding is attempted only while a service is held.
			if (service != null) {
				context.getApplicationContext().unbindService(this);
			} 
		} catch (Exception e) { 
			// fall back to unbinding through the given context
			try {
				context.unbindService(this);
			} catch (Exception ex) {
				System.out.println("AndroidServiceBinder.unbindService() EX");
				e.printStackTrace();
			}
			service = null;
		}
	}
}
