package com.nordanix.plugins.ainapppurchase._amiscutils;

import static com.google.common.base.Preconditions.checkNotNull;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class AndroidUtils {

    /**
     * Compares threads rather than loopers. This is true only on the thread that runs the main
     * looper.
     */
    private static boolean isOnUIThread() {
        return (android.os.Looper.getMainLooper().getThread() == Thread.currentThread());
    }

    /**
     * Runs the callable on the UI thread and blocks until the result is available.
     * @param callable the callable to run
     * @return the result returned by callable
     * @throws Exception
     */
    public static <V> V runOnUIThreadBlocking(final Callable<V> callable) throws Exception {
        checkNotNull(callable, "callable == null");

        final V result;

        // Already on the UI thread: call directly. Posting and then waiting would block the very
        // thread that must run the task, which deadlocks. Exceptions here propagate as thrown.
        if (isOnUIThread()) {

            result = callable.call();

        } else {

            final FutureTask<V> futureTask = new FutureTask<V>(callable);
            runOnUIThreadImpl(futureTask);
            // Blocks the caller until the main thread has run the task. On this path an exception
            // from the callable arrives wrapped in ExecutionException.
            result = futureTask.get();
        }

        return result;
    }

    /**
     * Runs the runnable on the UI thread and blocks until its complete.
     * @param runnable the runnable to run
     * @throws ExecutionException
     * @throws InterruptedException
     */
    public static void runOnUIThreadBlocking(final Runnable runnable) throws ExecutionException, InterruptedException {
        checkNotNull(runnable, "runnable == null");

        if (isOnUIThread()) {

            // We are on the UI thread, getting a FutureTask will cause a deadlock, just run the runnable
            runnable.run();

        } else {

            final FutureTask<Object> futureTask = new FutureTask<Object>(runnable, null);
            runOnUIThreadImpl(futureTask);

            futureTask.get(); // block.

        }

    }

    private static void runOnUIThreadImpl(final Runnable runnable) {
        // A new Handler on the main looper each time. The task is queued behind whatever the main
        // thread already has pending.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }
}
