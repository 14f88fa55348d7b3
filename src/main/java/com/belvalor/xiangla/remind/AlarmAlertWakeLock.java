/*
 * Holds a single process-wide wake lock in a static field. acquireCpuWakeLock creates and takes a
 * new lock unless the current one is still held.
 */
package com.belvalor.xiangla.remind;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a reminder is being announced. Nothing in the app releases the lock
 * after the notification, so it is taken with a timeout and ends by itself.
 */
public class AlarmAlertWakeLock {

	/**
	 * 60 * 1000 ms, so the lock lapses after one minute.
	 */
	private static final long TIMEOUT_MILLIS = 60 * 1000;

	private static PowerManager.WakeLock sCpuWakeLock;

	private AlarmAlertWakeLock() {
	}

	/**
	 * Synchronized so that two callers cannot both pass the check and create two locks.
	 */
	public static synchronized void acquireCpuWakeLock(Context context) {
		// A lock that is still held is left alone, so a second call within the minute does not
		// extend it. Once the lock has timed out, a new lock replaces the old reference.
		if (sCpuWakeLock != null && sCpuWakeLock.isHeld()) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
				"xiangla:RemindAlert");
		sCpuWakeLock.acquire(TIMEOUT_MILLIS);
	}
}
