package com.gallero.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder of the mouse-cursor overlay (XuMouseService), written by hand in the shape aidl gives.
 * The service runs in the app's own process, so asInterface hands back the local object and no
 * transaction proxy is needed.
 */
public interface IXuBinder extends IInterface {
	void show() throws RemoteException;

	void dismiss() throws RemoteException;

	boolean isShowing() throws RemoteException;

	/** Moves the cursor by dx, dy pixels, kept inside the screen. */
	void move(float dx, float dy) throws RemoteException;

	float getX() throws RemoteException;

	float getY() throws RemoteException;

	public static abstract class Stub extends Binder implements IXuBinder {
		private static final String DESCRIPTOR = "com.gallero.aidl.IXuBinder";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IXuBinder asInterface(IBinder obj) {
			if (obj == null)
				return null;
			return (IXuBinder) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
