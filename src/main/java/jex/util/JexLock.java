package jex.util;

/**
 * Reply latch of the async sockets. initLock() arms it before a request is sent, destroy()
 * signals it when the reply has arrived, getLock(timeout) waits for the signal. A signal given
 * before getLock() is kept, so a fast reply is not lost. A new lock starts unsignalled.
 */
public class JexLock {

	private boolean _bSignalled = false;

	public synchronized void initLock() {
		_bSignalled = false;
	}

	/** Waits until signalled or timeout ms have passed (timeout <= 0: no limit). */
	public synchronized void getLock(int timeout) {
		long lEnd = System.currentTimeMillis() + timeout;
		try {
			while (!_bSignalled) {
				if (timeout <= 0) {
					wait();
				} else {
					long lWait = lEnd - System.currentTimeMillis();
					if (lWait <= 0) return;
					wait(lWait);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Signals the lock and wakes every waiter. */
	public synchronized void destroy() {
		_bSignalled = true;
		notifyAll();
	}
}
