package com.taldano.scan.timetask;

/**
 * Use case base: request values in, results through the callback.
 *
 * @param <Q> request type
 * @param <P> response type
 */
public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValue> {

    private Q mRequestValues;

    private UseCaseCallback<P> mUseCaseCallback;

    public void setRequestValues(Q requestValues) {
        mRequestValues = requestValues;
    }

    public UseCaseCallback<P> getUseCaseCallback() {
        return mUseCaseCallback;
    }

    public void setUseCaseCallback(UseCaseCallback<P> useCaseCallback) {
        mUseCaseCallback = useCaseCallback;
    }

    /**
     * Package-private so only UseCaseHandler runs it, after setting the request values and
     * callback.
     */
    void run() {
        executeUseCase(mRequestValues);
    }

    /**
     * Implementations report through getUseCaseCallback, which the handler has wrapped to deliver
     * on the main thread.
     */
    protected abstract void executeUseCase(Q requestValues);

    /**
     * Data passed to a request.
     */
    public interface RequestValues {
    }

    /**
     * Data received from a request.
     */
    public interface ResponseValue {
    }

    public interface UseCaseCallback<R> {
        void onSuccess(R response);

        void onError(int error, String message);
    }
}
