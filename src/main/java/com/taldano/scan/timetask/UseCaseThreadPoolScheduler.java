package com.taldano.scan.timetask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs use cases on a thread pool and posts their results to the main thread.
 */
public class UseCaseThreadPoolScheduler implements UseCaseScheduler {

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread reports.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // Idle threads end after 60 s; a long use case (a countdown) never blocks a later one.
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    @Override
    public void execute(Runnable runnable) {
        // The cached pool has no thread limit: each call reuses an idle thread or starts a new
        // one.
        mExecutor.execute(runnable);
    }

    @Override
    public <V extends UseCase.ResponseValue> void notifyResponse(final V response, final UseCase.UseCaseCallback<V> useCaseCallback) {
        // Results reach the main thread in the order they are posted.
        mHandler.post(() -> useCaseCallback.onSuccess(response));
    }

    @Override
    public <V extends UseCase.ResponseValue> void onError(final int errorCode, final String errorMessage, final UseCase.UseCaseCallback<V> useCaseCallback) {
        mHandler.post(() -> useCaseCallback.onError(errorCode, errorMessage));
    }
}
