package com.nordanix.plugins.ainapppurchase._amiscutils;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.util.concurrent.Futures.immediateFailedFuture;
import static com.google.common.util.concurrent.Futures.immediateFuture;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class FunctionUtils {

    /**
     * Returns a composed function consisting of left(right(X)).
     * @param left the left function to apply second
     * @param right the right function apply first
     * @return combination of functions left and right
     */
    public static <A, B, C> UnaryFunction<A, C> compose(final UnaryFunction<B, C> left, final UnaryFunction<A, ? extends B> right) {
        return new UnaryFunction<A, C>() {
            @Override
            public C apply(final A input) throws Exception {
                // right runs first and its result is fed to left. An exception from either stops
                // the chain and propagates out of apply.
                return left.apply(right.apply(input));
            }
        };
    }

    /**
     * Returns an AsyncFunction that invokes the function and returns the result immediately. Exception
     * thrown by the specified function are propagated to the ListenableFuture returned by the
     * AsyncFunction.
     * @param func the function to invoke
     * @return an AsyncFunction that invokes the supplied function.
     */
    public static <F, T> AsyncFunction<F, T> toAsyncFunction(final UnaryFunction<F, T> func) {

        checkNotNull(func, "func == null");

        // func runs synchronously on the calling thread, so the returned future is already
        // complete.
        return new AsyncFunction<F, T>() {
            @Override
            public ListenableFuture<T> apply(final F input) {

                final ListenableFuture<T> result;
                try {
                    result = immediateFuture(func.apply(input));
                } catch (final Exception e) {
                    // Exceptions, checked or unchecked, become a failed future instead of escaping
                    // apply. Errors are not caught and still propagate.
                    return immediateFailedFuture(e);
                }

                return result;
            }
        };

    }

    /**
     * Returns an AsyncFunction that executes the function on the specified executor and pipes the result
     * into the returned ListenableFuture. Exceptions thrown by the specified function are propagated to
     * the ListenableFuture returned by the AsyncFunction.
     * @param f the function to invoke
     * @param executor the executor to execute the function call on.
     * @return an AsyncFunction that invokes the supplied function using the executor specified.
     */
    public static <F, T> AsyncFunction<F, T> toAsyncFunction(final UnaryFunction<F, T> f, final Executor executor) {

        checkNotNull(f, "f == null");
        checkNotNull(executor, "executor == null");

        // Each apply creates a fresh task and returns it at once. The future completes only when
        // the executor has run it. Anything thrown by executor.execute escapes apply.
        return new AsyncFunction<F, T>() {
            @Override
            public ListenableFuture<T> apply(final F input) throws Exception {
                final ListenableFutureTask<T> task = ListenableFutureTask.create(toCallable(f, input));
                executor.execute(task);
                return task;
            }
        };
    }

    /**
     * Captures input now, but func runs only when call() does. Each call re-applies it.
     */
    public static <F, T> Callable<T> toCallable(final UnaryFunction<F, T> func, final F input) {

        return new Callable<T>() {
            @Override
            public T call() throws Exception {
                return func.apply(input);
            }
        };
    }
}
