package com.garsalin.diets.view;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Service whose run is covered by a partial wake lock: a receiver takes the lock before it starts
 * the service, and the service lets it go when it ends, so the device cannot fall asleep between
 * the alarm and the reminder.
 */
public class WakeLockManagerService extends Service {

	private static final String LOCK_NAME = "com.garsalin.diets.view:WakeLockManagerService";

	private static PowerManager.WakeLock lockStatic = null;

	public static synchronized void acquireStaticLock(Context context) {
		if (lockStatic == null) {
			// Built from the application context, once per process, and reused by later calls.
			PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
			// one receiver may start several services; the first one to end frees the lock
			lockStatic.setReferenceCounted(false);
		}
		// Acquired on every call. Because the lock is not reference counted, one release frees it
		// however often it was acquired.
		lockStatic.acquire();
	}

	static synchronized void releaseStaticLock() {
		// Releases only while held, so a repeated call does nothing.
		if (lockStatic != null && lockStatic.isHeld()) {
			lockStatic.release();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onDestroy() {
		// The lock is freed when the service ends.
		releaseStaticLock();
		super.onDestroy();
	}
}
