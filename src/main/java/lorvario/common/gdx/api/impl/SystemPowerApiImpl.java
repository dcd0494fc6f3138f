package lorvario.common.gdx.api.impl;

import lorvario.common.gdx.api.SystemPowerApi;

/**
 * Does nothing: acquireWakeLock returns null, and releaseWakeLock accepts it and ignores it.
 */
public class SystemPowerApiImpl extends AbstractApi implements SystemPowerApi {

    @Override
    public WakeLock acquireWakeLock() {
        return null;
    }

    @Override
    public void releaseWakeLock(WakeLock wakeLock) {
    }
}
