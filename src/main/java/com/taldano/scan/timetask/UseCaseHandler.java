/*
 * Binds a use case to its request values and to a callback wrapper, then hands the run to the
 * scheduler. The wrapper routes onSuccess and onError back through the same scheduler, so results
 * reach the caller on the thread the scheduler posts to.
 */
package com.taldano.scan.timetask;

/**
 * Runs use cases through the scheduler: the work off the main thread, results on it.
 */
public class UseCaseHandler {

    private static UseCaseHandler INSTANCE;

    private final UseCaseScheduler mUseCaseScheduler;

    public UseCaseHandler(UseCaseScheduler useCaseScheduler) {
        mUseCaseScheduler = useCaseScheduler;
    }

    /**
     * Lazily built process-wide instance backed by the thread-pool scheduler. The public
     * constructor allows another scheduler to be passed in instead.
     */
    public static synchronized UseCaseHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UseCaseHandler(new UseCaseThreadPoolScheduler());
        }
        return INSTANCE;
    }

    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValue> void execute(
            final UseCase<T, R> useCase, T values, UseCase.UseCaseCallback<R> callback) {
        // Values and callback are stored on the use case object itself. If the same instance is
        // executed again before it runs, the later values and callback replace the earlier ones.
        useCase.setRequestValues(values);
        useCase.setUseCaseCallback(new UiCallbackWrapper<>(callback, mUseCaseScheduler));
        mUseCaseScheduler.execute(useCase::run);
    }

    private static final class UiCallbackWrapper<V extends UseCase.ResponseValue> implements UseCase.UseCaseCallback<V> {
        private final UseCase.UseCaseCallback<V> mCallback;
        private final UseCaseScheduler mScheduler;

        UiCallbackWrapper(UseCase.UseCaseCallback<V> callback, UseCaseScheduler scheduler) {
            mCallback = callback;
            mScheduler = scheduler;
        }

        @Override
        public void onSuccess(V response) {
            mScheduler.notifyResponse(response, mCallback);
        }

        @Override
        public void onError(int error, String message) {
            mScheduler.onError(error, message, mCallback);
        }
    }
}
