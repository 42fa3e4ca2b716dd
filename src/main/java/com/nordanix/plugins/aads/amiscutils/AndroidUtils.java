package com.nordanix.plugins.aads.amiscutils;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Various convenience function for Android.
 */
public class AndroidUtils {
    /**
     * Runs the given runnable in UI thread and waits for it to complete.
     * @param activity Android activity.
     * @param runnable Runnable to execute.
     */
    public static void runOnUIThreadBlocking(Activity activity, Runnable runnable)
            throws InterruptedException {
        ExceptionUtils.argumentNotNull(activity, "activity");
        ExceptionUtils.argumentNotNull(runnable, "runnable");

        // On the UI thread the runnable runs inline, because posting it to this thread and then
        // blocking on it would never complete.
        if (isOnUIThread()) {
            runnable.run();
        } else {
            FutureTask<?> future = new FutureTask<Object>(runnable, null);
            activity.runOnUiThread(future);
            try {
                future.get();
            } catch (ExecutionException e) {
                throw new RuntimeException(e.getCause());
            }
        }
    }

    /**
     * Runs the given callable in UI thread and waits for it to complete.
     * @param activity Android activity.
     * @param callable Callable to execute.
     * @return result of calling {@link Callable#call()}
     */
    public static <T> T runOnUIThreadBlocking(Activity activity, Callable<T> callable) throws Exception {
        ExceptionUtils.argumentNotNull(activity, "activity");
        ExceptionUtils.argumentNotNull(callable, "callable");

        T result;
        if (isOnUIThread()) {
            result = callable.call();
        } else {
            FutureTask<T> future = new FutureTask<T>(callable);
            activity.runOnUiThread(future);
            // Off the UI thread, an exception thrown by the callable arrives wrapped in
            // ExecutionException; on the UI thread it propagates directly from call().
            result = future.get();
        }

        return result;
    }

    /**
     * This compares threads rather than loopers, so a background thread with its own Looper still
     * counts as off the UI thread.
     */
    private static boolean isOnUIThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
