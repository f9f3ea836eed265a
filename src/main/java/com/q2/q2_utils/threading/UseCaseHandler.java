/*
 * Holds one shared instance with a cached thread pool. execute gives the use case its request
 * values and a wrapping callback, then runs it on a pool thread; whichever of onSuccess or onError
 * the use case calls is reposted to the main looper before it reaches the caller's callback.
 */
package com.q2.q2_utils.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs use cases on a background thread pool and delivers their callbacks on the main thread.
 */
public class UseCaseHandler {
    private static UseCaseHandler instance;

    /**
     * Creates threads as needed and reuses idle ones, so use cases can run in parallel.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Synchronized so concurrent first calls still build only one instance.
     */
    public static synchronized UseCaseHandler getInstance() {
        if (instance == null) {
            instance = new UseCaseHandler();
        }
        return instance;
    }

    public <T extends UseCase.Request, R extends UseCase.Response> void execute(
            final UseCase<T, R> useCase, T values, final UseCase.UseCaseCallback<R> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Set before executor.execute, so run sees these values and this callback.
        useCase.setRequestValues(values);
        useCase.setUseCaseCallback(new UseCase.UseCaseCallback<R>() {
            @Override
            public void onSuccess(final R response) {
                mainHandler.post(() -> callback.onSuccess(response));
            }

            @Override
            public void onError() {
                mainHandler.post(callback::onError);
            }
        });
        executor.execute(useCase::run);
    }
}
