package com.q2.q2_utils.threading;

/**
 * One unit of work run by UseCaseHandler: it gets its request values and reports its result
 * through the callback, which the handler delivers on the main thread.
 *
 * @param <Q> the request values
 * @param <P> the response value
 */
public abstract class UseCase<Q extends UseCase.Request, P extends UseCase.Response> {
    private Q requestValues;
    private UseCaseCallback<P> useCaseCallback;

    void setRequestValues(Q requestValues) {
        this.requestValues = requestValues;
    }

    void setUseCaseCallback(UseCaseCallback<P> useCaseCallback) {
        this.useCaseCallback = useCaseCallback;
    }

    public UseCaseCallback<P> getUseCaseCallback() {
        return useCaseCallback;
    }

    /**
     * UseCaseHandler calls this on a pool thread after setting the values and callback.
     */
    void run() {
        executeUseCase(requestValues);
    }

    /**
     * Report through getUseCaseCallback(); the caller gets the result on the main thread.
     */
    protected abstract void executeUseCase(Q requestValues);

    /**
     * Data passed to a use case.
     */
    public interface Request {
    }

    /**
     * Data a use case returns.
     */
    public interface Response {
    }

    public interface UseCaseCallback<R> {
        void onSuccess(R response);

        /**
         * Carries no cause.
         */
        void onError();
    }
}
