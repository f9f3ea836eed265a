/*
 * Implements each push call by building a Retrofit call on a freshly created ServiceCalls and
 * enqueueing it, so callbacks arrive asynchronously. One shared enqueue maps each reply onto the
 * three PushTargetCallback outcomes, while delete has its own mapping with no not-found case.
 * Request bodies come from createBody, which turns the categories into three booleans. Error text
 * comes from getErrorMessage, which prefers the error body over the status line.
 */
package com.app.q2.modules.push.q2_push_service.networking;

import com.app.q2.modules.push.q2_push_service.data.model.Q2PushCategories;
import com.q2.app.ws.ServiceBuilder;
import com.q2.app.ws.ServiceCalls;
import com.q2.app.ws.models.PushBodyEntity;
import com.q2.app.ws.models.PushWrapperEntity;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Push target calls on the main web service. A 404, or a reply without data, means the server has
 * no target for the device.
 */
public class PushWebserviceImpl implements PushWebservice {

    private static final int HTTP_NOT_FOUND = 404;

    /**
     * Taken on each call, since the main service may be set up after this object is made.
     */
    private ServiceCalls getService() {
        return ServiceBuilder.getMainService().create(ServiceCalls.class);
    }

    /**
     * A null categories object sends all three category flags as false.
     */
    private PushBodyEntity createBody(String deviceId, String fcmToken, String nickname, boolean enabled, Q2PushCategories categories) {
        PushBodyEntity body = new PushBodyEntity();
        body.deviceString = deviceId;
        body.gcmToken = fcmToken;
        body.nickName = nickname;
        body.enabled = enabled;
        body.useForAlerts = categories != null && categories.isAccountAlertsEnabled();
        body.useForSecAlerts = categories != null && categories.isSecAlertsEnabled();
        body.useForSAC = categories != null && categories.isSacEnabled();
        return body;
    }

    /**
     * Example: a 500 reply with an empty error body yields "500", a space and the status message,
     * while a non-empty error body is returned as is.
     */
    private static String getErrorMessage(Response<?> response) {
        try {
            if (response.errorBody() != null) {
                // The body is one-shot, so reading it here consumes it.
                String error = response.errorBody().string();
                if (!error.isEmpty()) {
                    return error;
                }
            }
        } catch (IOException e) {
            // falls back to the status line
        }
        return response.code() + " " + response.message();
    }

    private void enqueue(Call<PushWrapperEntity> call, final PushTargetCallback callback) {
        call.enqueue(new Callback<PushWrapperEntity>() {
            @Override
            public void onResponse(Call<PushWrapperEntity> call, Response<PushWrapperEntity> response) {
                // A null callback means the caller ignores the outcome, so the reply is dropped
                // without being inspected.
                if (callback == null) {
                    return;
                }
                // Not-found is checked first. A 404, or a 2xx whose body or data is null, goes to
                // onDeviceNotFound, which also keeps onSuccess from ever receiving null.
                if (response.code() == HTTP_NOT_FOUND
                        || (response.isSuccessful() && (response.body() == null || response.body().data == null))) {
                    callback.onDeviceNotFound();
                } else if (response.isSuccessful()) {
                    callback.onSuccess(response.body().data);
                } else {
                    callback.onFailure(getErrorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<PushWrapperEntity> call, Throwable t) {
                if (callback != null) {
                    // Network or conversion failures pass the throwable's message, which may be
                    // null.
                    callback.onFailure(t.getMessage());
                }
            }
        });
    }

    @Override
    public void getPushTargetForDeviceID(String deviceId, PushTargetCallback callback) {
        enqueue(getService().getPushTargetForDeviceID(deviceId), callback);
    }

    @Override
    public void createPushTarget(String deviceId, String fcmToken, String nickname, Q2PushCategories categories, PushTargetCallback callback) {
        // Creation always sends enabled as true.
        enqueue(getService().createPushTarget(createBody(deviceId, fcmToken, nickname, true, categories)), callback);
    }

    @Override
    public void updatePushTarget(String deviceId, String fcmToken, String nickname, boolean enabled, Q2PushCategories categories, PushTargetCallback callback) {
        enqueue(getService().updatePushTarget(deviceId, createBody(deviceId, fcmToken, nickname, enabled, categories)), callback);
    }

    @Override
    public void undeletePushTarget(String deviceId, String fcmToken, String nickname, boolean enabled, Q2PushCategories categories, PushTargetCallback callback) {
        enqueue(getService().undeletePushTarget(deviceId, createBody(deviceId, fcmToken, nickname, enabled, categories)), callback);
    }

    @Override
    public void deletePushTarget(String deviceId, final DeletePushTargetsCallback callback) {
        getService().deletePushTarget(deviceId).enqueue(new Callback<PushWrapperEntity>() {
            @Override
            public void onResponse(Call<PushWrapperEntity> call, Response<PushWrapperEntity> response) {
                if (callback == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // Unlike the shared mapping, a 404 here is a failure, and a success may carry
                    // a null target.
                    callback.onSuccess(response.body() == null ? null : response.body().data, response.message());
                } else {
                    callback.onFailure(getErrorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<PushWrapperEntity> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(t.getMessage());
                }
            }
        });
    }
}
