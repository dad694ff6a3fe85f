package com.belbebex.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stub.backend.Backend;

/** Lets the app's background threads and main-looper messages run until a condition holds. */
public final class Await {
	private Await() {
	}

	public static void until(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Runs a step on the main thread while the backend holds each answer for 3 s (a slow network); fails if the step waits for one. */
	public static void withoutWaiting(String what, Runnable step) {
		Backend.delayMillis = 3000;
		long start = System.currentTimeMillis();
		try {
			step.run();
		} finally {
			Backend.delayMillis = 0;
		}
		if (System.currentTimeMillis() - start > 2000)
			fail(what + " waited for the network on the main thread");
	}
}
