package com.belbebex.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import stub.backend.Backend;

/** Lets the app's background threads and main-looper messages run until a condition holds. */
public final class Await {
	private Await() {
	}

	public static void until(String what, Callable<Boolean> condition) throws Exception {
		// Twenty seconds before the wait fails.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each round runs what background threads have posted to the main looper before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/**
	 * Runs a step on the main thread while the backend holds each answer until the step has returned
	 * (a slow network); fails if the main thread meanwhile waits on a socket.
	 */
	public static void withoutWaiting(String what, Runnable step) throws InterruptedException {
		Thread main = Thread.currentThread();
		// The backend holds every answer on this gate until it is counted down.
		CountDownLatch gate = Backend.gate = new CountDownLatch(1);
		boolean[] waited = new boolean[1];
		Thread watch = new Thread(() -> {
			while (gate.getCount() > 0) {
				for (StackTraceElement frame : main.getStackTrace())
					if (frame.getClassName().equals("sun.nio.ch.NioSocketImpl")) {
						waited[0] = true;
						gate.countDown();
					}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		watch.start();
		try {
			step.run();
		} finally {
			// Released in finally so held answers and the watcher end even when the step throws.
			gate.countDown();
			Backend.gate = null;
		}
		// Joined before waited is read, so the watcher's write is seen.
		watch.join();
		if (waited[0])
			fail(what + " waited for the network on the main thread");
	}
}
