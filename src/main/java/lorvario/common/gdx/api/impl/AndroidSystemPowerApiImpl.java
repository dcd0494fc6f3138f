/*
 * Hands out partial wake locks from the system PowerManager, reached through the injected
 * activity. Each lock is wrapped in an opaque handle that releaseWakeLock unwraps to release it.
 */
package lorvario.common.gdx.api.impl;

import android.content.Context;
import android.os.PowerManager;

import lorvario.common.gdx.android.util.GdxContextGameActivity;
import lorvario.common.gdx.api.SystemPowerApi;
import lorvario.context.impl.annotations.Autowired;

public class AndroidSystemPowerApiImpl extends AbstractApi implements SystemPowerApi {

	@Autowired
	public GdxContextGameActivity activity;

	class WakeLockHandle implements WakeLock {

		PowerManager.WakeLock lock;

		WakeLockHandle(PowerManager.WakeLock lock) {
			this.lock = lock;
		}

	}

	PowerManager getPowerManager() {
		return (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
	}

	@Override
	public WakeLock acquireWakeLock() {
		PowerManager pm = getPowerManager();
		// A partial wake lock keeps the CPU running while the screen may turn off, and it is
		// tagged with the class's simple name.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
		wakeLock.acquire();
		return new WakeLockHandle(wakeLock);
	}

	/**
	 * Accepts only handles returned by acquireWakeLock; any other WakeLock type throws
	 * ClassCastException.
	 */
	@Override
	public void releaseWakeLock(WakeLock wakeLock) {
		((WakeLockHandle) wakeLock).lock.release();
	}

}
