package com.q2.app.core.quick_view.use_cases;

import com.q2.app.core.quick_view.domain.model.Account;
import com.q2.app.core.quick_view.domain.model.Config;

import java.util.ArrayList;

/**
 * The quick view data source and the callbacks its web calls report through. A failure code is 1
 * for an HTTP or transport error, otherwise the server's error return code.
 */
public interface QuickViewContract {

    interface Repository {
        /** The balances last received, or null when none were received yet. */
        ArrayList<Account> getCachedAccountData();

        /** Asks the server for the balances of this registered device. */
        void loadAccountData(QvDataCallback cb);
    }

    interface QvDeleteCallback {
        void onSuccess();

        /**
         * The codes follow the failure code rule above.
         */
        void onFailure(int errorCode);
    }

    interface QvConfigCallback {
        void onSuccess(Config config);

        void onFailure(int errorCode);
    }

    interface QvRegistrationCallback {
        void onSuccess();

        void onFailure(int errorCode);
    }

    interface QvDataCallback {
        /**
         * From QuickViewRepositoryImpl, accounts is sorted by display order. It is null when the
         * server sends no accounts.
         */
        void onSuccess(ArrayList<Account> accounts);

        void onFailure(int code);
    }
}
