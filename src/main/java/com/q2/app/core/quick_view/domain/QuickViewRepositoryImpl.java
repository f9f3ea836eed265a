/*
 * Quick view balances flow along two paths. loadAccountData posts the device's quick view id and
 * token with Retrofit and reports through the QvDataCallback, while getCachedAccountData reads
 * back the JSON that a successful load saved under one LocalStorage key. The saved list is the
 * same sorted copy handed to onSuccess, so cached and fresh data come in the same order. Nothing
 * is cleared on failure, so the last saved list stays available.
 */
package com.q2.app.core.quick_view.domain;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.q2.app.core.quick_view.domain.model.Account;
import com.q2.app.core.quick_view.use_cases.QuickViewContract;
import com.q2.app.core.quick_view.use_cases.QuickViewRegistration;
import com.q2.app.core.utils.use_cases.LocalStorage;
import com.q2.app.ws.ServiceBuilder;
import com.q2.app.ws.ServiceCalls;
import com.q2.app.ws.models.QuickViewBalanceBodyEntity;
import com.q2.app.ws.models.QuickViewBalanceResponseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the quick view balances with this device's quick view id and token, and keeps the last
 * ones received in LocalStorage so the login screen can show them before the next answer arrives.
 */
public class QuickViewRepositoryImpl implements QuickViewContract.Repository {

    private static final String TAG = "QuickViewRepositoryImpl";
    /**
     * A single fixed key, so each successful load that returns accounts overwrites the previous
     * list.
     */
    private static final String QUICK_VIEW_ACCOUNTS_KEY = "com.q2.app.core.quick_view.domain.quick_view_repository.accounts";

    private final LocalStorage localStorage;
    private final QuickViewRegistration quickViewRegistration;

    public QuickViewRepositoryImpl(LocalStorage localStorage, QuickViewRegistration quickViewRegistration, Context context) {
        this.localStorage = localStorage;
        this.quickViewRegistration = quickViewRegistration;
    }

    @Override
    public ArrayList<Account> getCachedAccountData() {
        // A key that was never written gives null, which callers treat as no cached data.
        String json = localStorage.get(QUICK_VIEW_ACCOUNTS_KEY);
        if (json == null) {
            return null;
        }
        try {
            // The anonymous TypeToken subclass carries the generic type ArrayList<Account>, so
            // Gson builds Account objects rather than maps. Malformed stored JSON is logged and
            // treated as absent instead of being thrown to the caller.
            return new Gson().fromJson(json, new TypeToken<ArrayList<Account>>() {}.getType());
        } catch (Exception e) {
            Log.e(TAG, "Error reading cached quick view accounts: " + e.getMessage());
            return null;
        }
    }

    /**
     * Error return code 0 delivers the accounts in display order and caches them; any other code
     * is passed to onFailure, and an HTTP or transport error gives 1.
     */
    @Override
    public void loadAccountData(final QuickViewContract.QvDataCallback cb) {
        // The body is built from the registration's id and token at call time, so a later
        // re-registration is used by the next load.
        QuickViewBalanceBodyEntity body = new QuickViewBalanceBodyEntity(quickViewRegistration.getQuickViewDeviceId(), quickViewRegistration.getQuickViewToken());
        ServiceBuilder.getMainService().create(ServiceCalls.class).getQuickViewBalanceInfo(body).enqueue(new Callback<QuickViewBalanceResponseEntity>() {
            @Override
            public void onResponse(Call<QuickViewBalanceResponseEntity> call, Response<QuickViewBalanceResponseEntity> response) {
                // Non-2xx statuses and empty bodies both collapse into code 1, the same code a
                // transport failure gives.
                if (!response.isSuccessful() || response.body() == null) {
                    cb.onFailure(1);
                } else if (response.body().getErrorReturnCode() != 0) {
                    cb.onFailure(response.body().getErrorReturnCode());
                } else {
                    // With return code 0 but no data or no account list, onSuccess receives null
                    // and the cache keeps its previous content.
                    ArrayList<Account> accounts = null;
                    if (response.body().getData() != null && response.body().getData().getAccounts() != null) {
                        // Sorting works on a copy, so the response's own list keeps server order.
                        // Collections.sort is stable: display orders 3, 1, 1 come out as 1, 1, 3,
                        // and the two 1s keep their server order.
                        accounts = new ArrayList<>(response.body().getData().getAccounts());
                        Collections.sort(accounts, Comparator.comparingInt(Account::getDisplayOrder));
                        // Saved before onSuccess runs, so a getCachedAccountData call made from
                        // inside the callback already sees the new list.
                        localStorage.save(QUICK_VIEW_ACCOUNTS_KEY, new Gson().toJson(accounts));
                    }
                    cb.onSuccess(accounts);
                }
            }

            @Override
            public void onFailure(Call<QuickViewBalanceResponseEntity> call, Throwable t) {
                Log.e(TAG, "Failure to get quick view balances: " + t.getMessage());
                // Same code as an unsuccessful HTTP response, so the callback cannot tell the two
                // apart.
                cb.onFailure(1);
            }
        });
    }
}
