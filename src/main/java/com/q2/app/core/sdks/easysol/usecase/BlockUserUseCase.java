package com.q2.app.core.sdks.easysol.usecase;

import com.q2.module_interfaces.Validator;
import com.q2.q2_utils.threading.UseCase;

/**
 * Decides whether a login should be blocked by asking the Validator whether the username is valid.
 */
public class BlockUserUseCase extends UseCase<BlockUserUseCase.RequestValues, BlockUserUseCase.ResponseValue> {
    //region Use Case Execution
    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        // A missing module means no block; otherwise a user name the module does not find valid
        // is blocked.
        boolean shouldBlock = (requestValues.getEsolModule() != null) && !requestValues.getEsolModule().isValid(requestValues.getUsername());

        //Create the ResponseValues* here
        ResponseValue responseValue = new ResponseValue(shouldBlock);
        //Notify the response handler
        getUseCaseCallback().onSuccess(responseValue);
    }
    //endregion

    // region Request Values
    public static final class RequestValues implements UseCase.Request {

        private final String username;
        private final Validator esolModule;

        /**
         * Immutable inputs; both values may be null and are only checked inside executeUseCase.
         */
        public RequestValues(final String username, final Validator esolModule) {
            this.username = username;
            this.esolModule = esolModule;
        }

        String getUsername() {
            return username;
        }

        Validator getEsolModule() {
            return esolModule;
        }

    }
    //endregion

    // region Response Values
    public static final class ResponseValue implements UseCase.Response {
        /**
         * True when the login should be blocked; onSuccess is always the outcome of
         * executeUseCase.
         */
        private final boolean block;

        public ResponseValue(final boolean block) {
            this.block = block;
        }

        public boolean isBlocked() {
            return block;
        }
    }
    //endregion
}
