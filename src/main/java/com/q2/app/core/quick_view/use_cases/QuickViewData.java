package com.q2.app.core.quick_view.use_cases;

import com.q2.app.core.quick_view.domain.model.Account;

import java.util.ArrayList;

/**
 * Gives the login screen the quick view balances: those received last time at once, and fresh
 * ones through the callback.
 */
public class QuickViewData {

    private final QuickViewContract.Repository repository;

    public QuickViewData(QuickViewContract.Repository repository) {
        this.repository = repository;
    }

    /**
     * Returns the balances received last time (null before the first success) and starts a
     * request whose result reaches cb.
     */
    public ArrayList<Account> getQuickViewAccountData(QuickViewContract.QvDataCallback cb) {
        // The cache is read before the request starts, so the list returned is always from an
        // earlier request.
        ArrayList<Account> cached = repository.getCachedAccountData();
        repository.loadAccountData(cb);
        return cached;
    }
}
