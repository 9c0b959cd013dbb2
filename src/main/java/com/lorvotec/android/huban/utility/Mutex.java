/*
 * A boolean lock guarded by this object's monitor. lock waits until the flag is clear and then
 * sets it, and unlock clears it and wakes all waiters. It is not reentrant, and any thread can
 * unlock it.
 */
package com.lorvotec.android.huban.utility;

/**
 * Similar for Semaphore
 * 
 */
public class Mutex {
	private boolean syncLock = false;

	public synchronized void lock() {
		while (syncLock) {
			try {
				wait();
			} catch (Exception e) {
				LogUtility.i("Mutext:Lock", e.getMessage());
			}
		}

		syncLock = true;
	}

	public synchronized void unlock() {
		syncLock = false;

		notifyAll();
	}
}
