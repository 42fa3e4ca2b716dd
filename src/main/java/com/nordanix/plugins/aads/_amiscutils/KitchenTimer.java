/*
 * A one-shot timer that counts as running until a delay passes. start schedules a task on a
 * single-thread executor that clears the pending future, and isRunning reports whether that future
 * is still set.
 */
package com.nordanix.plugins.aads._amiscutils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class KitchenTimer {

	private ScheduledFuture<?> future;
	private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

	public synchronized void cancel() {
		if(future != null) {
			future.cancel(false);
			future = null;
		}
	}

	public void destroy() {
		executor.shutdown();
		try {
			executor.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {}
	}

	public synchronized boolean isRunning() {
		return future != null;
	}

	public synchronized void start(long millisecondsDelay) {
		// Restarting replaces any pending timer, so the delay counts from the latest call.
		cancel();
		
		final Runnable cancel = new Runnable() {
			@Override
			public void run() {
				cancel();
			}
		};
		
		future = executor.schedule(cancel, millisecondsDelay, TimeUnit.MILLISECONDS);
	}
}
