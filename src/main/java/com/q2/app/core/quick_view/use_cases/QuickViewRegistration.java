/*
 * Manages this device's Quick View registration with a remote service, keeping a device id, a
 * token and the token's expiry string in LocalStorage and calling the service through Retrofit.
 * registerForQuickView first fetches the offered configuration via getAvailableQvConfig, trims the
 * account ids to the configured maximum, posts them with the device id, and on success stores the
 * returned token and expiry. isRegistered reads those values back and checks the expiry against
 * the clock. deleteQvRegistration asks the service to remove a registration and clears the local
 * token when the id is this device's. Network results reach the caller asynchronously through a
 * callback, which may be null.
 */
package com.q2.app.core.quick_view.use_cases;

import android.util.Log;

import com.q2.app.core.quick_view.domain.model.Config;
import com.q2.app.core.utils.use_cases.LocalStorage;
import com.q2.app.ws.ServiceBuilder;
import com.q2.app.ws.ServiceCalls;
import com.q2.app.ws.models.CreateQuickViewBalanceConfigData;
import com.q2.app.ws.models.CreateQuickViewBalanceConfigResponseEntity;
import com.q2.app.ws.models.CurrentQuickViewBalanceConfigData;
import com.q2.app.ws.models.DeleteQuickViewBalanceConfigResponseEntity;
import com.q2.app.ws.models.QuickViewBalanceConfigResponseEntity;
import com.q2.app.ws.models.QuickViewBalanceConfigurationBodyEntity;
import com.q2.app.ws.models.QuickViewDeviceStringBodyEntity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuickViewRegistration {

    private static final String TAG = "QuickViewRegistration";

    /**
     * Fixed storage keys: the device id persists across registrations, while the token and its
     * expiry string are written together on successful registration and deleted together when this
     * device's registration is removed.
     */
    private static final String QUICK_VIEW_ID_KEY = "com.q2.app.core.quick_view.use_cases.quick_view_registration.id";
    private static final String QUICK_VIEW_TOKEN_KEY = "com.q2.app.core.quick_view.use_cases.quick_view_registration.token";
    private static final String QUICK_VIEW_TOKEN_EXPIRES_AT_KEY = "com.q2.app.core.quick_view.use_cases.quick_view_registration.token_expires_at";

    private LocalStorage localStorage;

    public QuickViewRegistration(LocalStorage localStorage) {
        this.localStorage = localStorage;
    }

    /**
     * Get the Quick View Token Expiration date. Time stored in String format, convert to Date type.
     */
    private Date getQvTokenExpiresAt() {
        String tokenExpiresAt = localStorage.get(QUICK_VIEW_TOKEN_EXPIRES_AT_KEY);
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
        // the pattern needs milliseconds followed by a time-zone name, and a string in any other
        // shape fails to parse.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSzzz");
        Date tokenExpiresAtDate = null;

        try {
            // A missing value skips parsing; both that case and a parse error yield null, which
            // isRegistered treats as not registered.
            tokenExpiresAtDate = tokenExpiresAt != null ? dateFormat.parse(tokenExpiresAt) : null;
        } catch (ParseException e) {
            Log.e(TAG, "Error parsing date string " + tokenExpiresAt + " with error: " + e.getMessage());
        }

        return tokenExpiresAtDate;
    }

    /**
     * Asks the service to delete the registration for qvId. The callback's onSuccess runs when the
     * body reports error code 0; onFailure receives the service's code otherwise, and 1 for a
     * non-successful HTTP status or a transport failure. Exceptions thrown by the callback are
     * logged instead of propagating into Retrofit.
     */
    public void deleteQvRegistration(String qvId, final QuickViewContract.QvDeleteCallback cb) {
        Call<DeleteQuickViewBalanceConfigResponseEntity> deleteQuickViewBalanceCall = ServiceBuilder.getMainService().create(ServiceCalls.class).deleteQuickViewBalanceConfiguration(new QuickViewDeviceStringBodyEntity(qvId));
        deleteQuickViewBalanceCall.enqueue(new Callback<DeleteQuickViewBalanceConfigResponseEntity>() {
            @Override
            public void onResponse(Call<DeleteQuickViewBalanceConfigResponseEntity> call, Response<DeleteQuickViewBalanceConfigResponseEntity> response) {
                if(response.isSuccessful()) {
                    int errorCode = response.body().getErrorReturnCode();
                    if(errorCode == 0) {
                        if(cb != null) {
                            try {
                                cb.onSuccess();
                            } catch(Throwable t) {
                                Log.e(TAG, "Exception notifying callback: " + t.getMessage());
                            }
                        }
                    } else {
                        if(cb != null) {
                            try {
                                cb.onFailure(errorCode);
                            } catch(Throwable t) {
                                Log.e(TAG, "Exception notifying callback: " + t.getMessage());
                            }
                        }
                    }
                } else {
                    if(cb != null) {
                        try {
                            cb.onFailure(1);
                        } catch(Throwable t) {
                            Log.e(TAG, "Exception notifying callback: " + t.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<DeleteQuickViewBalanceConfigResponseEntity> call, Throwable t) {
                if(cb != null) {
                    try {
                        cb.onFailure(1);
                    } catch(Throwable tex) {
                        Log.e(TAG, "Exception notifying callback: " + tex.getMessage());
                    }
                }
            }
        });

        // This check runs as soon as the request is queued, not inside a response handler, so the
        // local token and expiry are cleared whatever the service later answers. Calling
        // getQuickViewDeviceId here also creates and stores a device id if none exists yet, and
        // the comparison ignores case.
        if(qvId.equalsIgnoreCase(getQuickViewDeviceId())) {
            // if registered device was deleted then remove token from local storage.
            localStorage.delete(QUICK_VIEW_TOKEN_KEY);
            localStorage.delete(QUICK_VIEW_TOKEN_EXPIRES_AT_KEY);
        }
    }

    /**
     * Fetches the configuration the service offers and maps it into a Config with the header,
     * footer and acceptance texts, the account limit and the offered account ids. Errors are
     * reported the same way as in deleteQvRegistration: the service's nonzero code, or 1 for HTTP
     * or transport failures.
     */
    public void getAvailableQvConfig(final QuickViewContract.QvConfigCallback cb) {
        Call<CreateQuickViewBalanceConfigResponseEntity> getQuickViewBalanceConfigurationBodyCall = ServiceBuilder.getMainService().create(ServiceCalls.class).getAvailableQuickViewConfigurations();
        getQuickViewBalanceConfigurationBodyCall.enqueue(new Callback<CreateQuickViewBalanceConfigResponseEntity>() {
            @Override
            public void onResponse(Call<CreateQuickViewBalanceConfigResponseEntity> call, Response<CreateQuickViewBalanceConfigResponseEntity> response) {
                if(response.isSuccessful()) {
                    CreateQuickViewBalanceConfigResponseEntity createQuickViewBalanceConfigResponseEntity = response.body();
                    int errorCode = createQuickViewBalanceConfigResponseEntity.getErrorReturnCode();
                    if(errorCode == 0) {
                        CreateQuickViewBalanceConfigData createQuickViewBalanceConfigData = createQuickViewBalanceConfigResponseEntity.getCreateQuickViewBalanceConfigData();
                        Config config = new Config();
                        config.setAcceptanceText(createQuickViewBalanceConfigData.getAcceptanceText());
                        config.setFooterText(createQuickViewBalanceConfigData.getFooterText());
                        config.setHeaderText(createQuickViewBalanceConfigData.getHeaderText());
                        config.setMaxAccounts(createQuickViewBalanceConfigData.getMaxAccounts());

                        // Copies the int array into a list of Integers in the service's order; an
                        // empty array yields an empty list.
                        int[] qvAccounts = createQuickViewBalanceConfigData.getAccounts();
                        ArrayList<Integer> accountsList = new ArrayList<>();
                        for(int i = 0; i < qvAccounts.length; i++) {
                            accountsList.add(new Integer(qvAccounts[i]));
                        }

                        config.setAccountIds(accountsList);

                        if(cb != null) {
                            try {
                                cb.onSuccess(config);
                            } catch(Throwable t) {
                                Log.e(TAG, "Exception notifying callback: " + t.getMessage());
                            }
                        }
                    } else {
                        if(cb != null) {
                            try {
                                cb.onFailure(errorCode);
                            } catch(Throwable t) {
                                Log.e(TAG, "Exception notifying callback: " + t.getMessage());
                            }
                        }
                    }
                } else {
                    if(cb != null) {
                        try {
                            cb.onFailure(1);
                        } catch(Throwable t) {
                            Log.e(TAG, "Exception notifying callback: " + t.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CreateQuickViewBalanceConfigResponseEntity> call, Throwable t) {
                // The caller still receives code 1 after this log line, as for a non-successful
                // HTTP status.
                Log.e(TAG, "Failure to get AvailableAccounts");
                if(cb != null) {
                    try {
                        cb.onFailure(1);
                    } catch(Throwable tex) {
                        Log.e(TAG, "Exception notifying callback: " + tex.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Retrieves the DeviceQvID from local storage.
     * If it does not currently exist, it creates a UUID for the Quick View ID.
     */
    public synchronized String getQuickViewDeviceId() {
        String quickViewId = localStorage.get(QUICK_VIEW_ID_KEY);

        // The first call generates a random UUID and saves it, so every later call returns the
        // same id; the method is synchronized so that two threads making the first call on this
        // instance cannot store different ids.
        if(quickViewId == null) {
            quickViewId = UUID.randomUUID().toString();
            localStorage.save(QUICK_VIEW_ID_KEY, quickViewId);
        }

        return quickViewId;
    }

    /**
     * Retrieves the Quick View Token from the localStorage.
     */
    public synchronized String getQuickViewToken() {
        return localStorage.get(QUICK_VIEW_TOKEN_KEY);
    }

    /**
     * Determines if Quick View has already been registered
     * @return true if the token is available and has not expired; otherwise false
     */
    public synchronized boolean isRegistered() {
        // Java locks are reentrant: getQuickViewToken synchronizes on the same instance, so this
        // nested call does not block.
        String qvToken = getQuickViewToken();

        if(qvToken != null) {
            Date tokenExpiresAt = getQvTokenExpiresAt();
            // Registered only if the stored expiry parsed and lies strictly after the current
            // time. An expiry equal to now, or one that cannot be parsed, counts as not registered
            // even when a token is stored.
            return tokenExpiresAt != null && tokenExpiresAt.after(new Date());
        }
        return false;
    }

    /**
     * Registers the current device (if it is not already registered) for Quick View
     * @param cb - The callback to be called when registration completes
     */
    public void registerForQuickView(final QuickViewContract.QvRegistrationCallback cb) {
        // configure quick view for logged in user
        // get list of available accounts
        getAvailableQvConfig(new QuickViewContract.QvConfigCallback() {
            // Registration is two chained requests: the setup call below is only issued after the
            // configuration fetch succeeds, so a configuration failure reaches cb.onFailure with
            // its code and nothing is stored.
            @Override
            public void onFailure(int errorCode) {
                if(cb != null) {
                    try {
                        cb.onFailure(errorCode);
                    } catch(Throwable t) {
                        Log.e(TAG, "Exception notifying callback of failure: " + t.getMessage());
                    }
                }
            }

            @Override
            public void onSuccess(Config config) {
                //setup quick view for current user
                int maxAccounts = config.getMaxAccounts();

                // len is the smaller of the offered account count and maxAccounts. For example, 5
                // offered ids with a limit of 3 give len 3, and the loop copies indices 0 to 2 and
                // then breaks; 2 ids with a limit of 3 give len 2 and both are copied.
                int len;
                ArrayList<Integer> accountsList = config.getAccountIds();
                if(accountsList.size() > maxAccounts) {
                    len = maxAccounts;
                } else {
                    len = accountsList.size();
                }

                int[] accountsArray = new int[len];
                for(int i = 0; i < accountsList.size(); i++) {
                    if(i < maxAccounts) {
                        accountsArray[i] = accountsList.get(i).intValue();
                    } else {
                        break;
                    }
                }

                String devicePassword = "";
                // The body pairs this device's id, created and stored first if absent, with the
                // trimmed account ids.
                QuickViewBalanceConfigurationBodyEntity quickViewBalanceConfigurationBodyEntity = new QuickViewBalanceConfigurationBodyEntity(getQuickViewDeviceId(), accountsArray, devicePassword);

                Call<QuickViewBalanceConfigResponseEntity> setupQuickViewBalanceConfigurationCall = ServiceBuilder.getMainService().create(ServiceCalls.class).setupQuickViewBalanceConfiguration(quickViewBalanceConfigurationBodyEntity);
                setupQuickViewBalanceConfigurationCall.enqueue(new Callback<QuickViewBalanceConfigResponseEntity>() {
                    @Override
                    public void onResponse(Call<QuickViewBalanceConfigResponseEntity> call, Response<QuickViewBalanceConfigResponseEntity> response) {
                        if(response.isSuccessful()) {
                            QuickViewBalanceConfigResponseEntity quickViewBalanceConfigResponseEntity = response.body();
                            int errorCode = quickViewBalanceConfigResponseEntity.getErrorReturnCode();

                            if(errorCode == 0) {
                                CurrentQuickViewBalanceConfigData currentQuickViewBalanceConfigData = quickViewBalanceConfigResponseEntity.getCurrentQuickViewBalanceConfigData();
                                String token = currentQuickViewBalanceConfigData.getToken();
                                String tokenExpiresAt = currentQuickViewBalanceConfigData.getExpiresAt();

                                // save Token
                                localStorage.save(QUICK_VIEW_TOKEN_KEY, token);
                                // The expiry is stored as the raw string from the service.
                                // getQvTokenExpiresAt parses it later with its fixed pattern, so a
                                // string in another format leaves isRegistered false despite a
                                // stored token.
                                localStorage.save(QUICK_VIEW_TOKEN_EXPIRES_AT_KEY, tokenExpiresAt);

                                if(cb != null) {
                                    try {
                                        // Success is reported only after both the token and its
                                        // expiry have been handed to localStorage.
                                        cb.onSuccess();
                                    } catch(Throwable t) {
                                        Log.e(TAG, "Exception notifying callback of success: " + t.getMessage());
                                    }
                                }
                            } else {
                                if(cb != null) {
                                    try {
                                        cb.onFailure(errorCode);
                                    } catch(Throwable t) {
                                        Log.e(TAG, "Exception notifying callback of success: " + t.getMessage());
                                    }
                                }
                            }
                        } else {
                            if(cb != null) {
                                try {
                                    // A non-successful HTTP status maps to code 1, the same code
                                    // used for transport failures below.
                                    cb.onFailure(1);
                                } catch(Throwable t) {
                                    Log.e(TAG, "Exception notifying callback of failure: " + t.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<QuickViewBalanceConfigResponseEntity> call, Throwable t) {
                        if(cb != null) {
                            try {
                                cb.onFailure(1);
                            } catch(Throwable tex) {
                                Log.e(TAG, "Exception notifying callback of failure: " + tex.getMessage());
                            }
                        }
                    }
                });
            }
        });
    }
}
