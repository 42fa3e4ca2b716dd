package com.nordanix.plugins.aads._amiscutils;

import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Preconditions;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class AndroidUtils {

	/**
	 * Compares threads rather than loopers, so it is true only on the main thread itself.
	 */
	private static boolean isOnUIThread() {
        return (Looper.getMainLooper().getThread() == Thread.currentThread());
    }

    /**
     * Always posts, even when already on the UI thread, so the runnable runs later and never
     * inline.
     */
    public static void runOnUIThread(Runnable runnable) {
        Preconditions.checkNotNull(runnable, "runnable == null");
        runOnUIThreadImpl(runnable);
    }

    /**
     * Allows the caller to wait for completion on the UI thread if necessary.
     * @return The return value
     * @throws ExecutionException when called off the UI thread, any exception thrown by the callable is wrapped in an
     *  ExecutionException. You can call getCause() on the ExecutionException to get to the actual exception.
     */
    public static <V> V runOnUIThreadBlocking(Callable<V> callable) throws Exception {
    	Preconditions.checkNotNull(callable, "callable == null");
    	
    	final V v;
    	// On the UI thread the callable runs directly, because posting and then waiting would
    	// block the looper that must run it. Exceptions then propagate unwrapped.
    	if(isOnUIThread()) {
    		v = callable.call();
    	} else {
    		FutureTask<V> futureTask = new FutureTask<V>(callable);
    		runOnUIThreadImpl(futureTask);
	        // Blocks the caller until the main looper has run the task.
	        v = futureTask.get();
    	}
    	
    	return v;
    }
    
    /**
     * Allows the caller to wait for completion on the UI thread if necessary. To pass along an exception source, use
     *  {@link AndroidUtils#runOnUIThreadBlocking(Callable)}.
     */
    public static void runOnUIThreadBlocking(Runnable runnable) throws ExecutionException, InterruptedException {
    	Preconditions.checkNotNull(runnable, "runnable == null");
    	
    	// Runs inline on the UI thread for the same reason as the Callable overload: waiting on a
    	// post from there would never return.
    	if(isOnUIThread()) {
    		runnable.run();
    	} else {
    		FutureTask<Void> futureTask = new FutureTask<Void>(runnable, null);
    		runOnUIThreadImpl(futureTask);
    		futureTask.get();
    	}
    }
    
    private static void runOnUIThreadImpl(Runnable runnable) {
    	// Each call makes a new Handler on the main looper, so posts from all callers run in FIFO
    	// order.
    	Handler h = new Handler(Looper.getMainLooper());
        h.post(runnable);
    }
    
    
    
}
