/*
 * Declares how use-case work is run, and how either a response or an error code with a message is
 * delivered to a UseCaseCallback.
 */
package com.taldano.scan.timetask;

public interface UseCaseScheduler {
    void execute(Runnable runnable);

    <V extends UseCase.ResponseValue> void notifyResponse(final V response, final UseCase.UseCaseCallback<V> useCaseCallback);

    <V extends UseCase.ResponseValue> void onError(final int errorCode, final String errorMessage, final UseCase.UseCaseCallback<V> useCaseCallback);
}
