/*
 * Builds a second deposit request from what the MrdcValidator singleton holds (amount, destination
 * account, both image encodings and the vendor ids decoded from the first submission's response)
 * and enqueues it with Retrofit. Both callbacks write their results back into that same validator:
 * first the HTTP status code, with 0 when no response arrived, then a replacement back-image event
 * that carries the parsed or locally built response and keeps the earlier preview file. The
 * ProceedWithDepositEvent is posted only after this state is stored, so its subscriber can read
 * the validator while handling it.
 */
package com.q2.app.core.mrdc;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.mrdc.ImageProcessingResultEvent;
import com.q2.app.core.events.mrdc.ProceedWithDepositEvent;
import com.q2.app.ws.ServiceBuilder;
import com.q2.app.ws.ServiceCalls;
import com.q2.app.ws.models.RdcAdapterResponseEntity;
import com.q2.app.ws.models.RdcCreateRequestEntity;
import com.q2.app.ws.models.RdcCreateResponseEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Re-posts a deposit whose submission came back with warnings only, accepting them: the request
 * names the items the server already holds through the vendor ids of the first response. Like
 * MrdcCheckSubmission, doInBackground only enqueues; the outcome is posted on ObserverBus as a
 * ProceedWithDepositEvent.
 */
public class MrdcCheckSubmissionWithErrors extends AsyncTask<String, String, String> {

    private static final String TAG = "MrdcCheckSubmissionWithErrors";

    @Override
    protected String doInBackground(String... strings) {
        final MrdcValidator validator = MrdcValidator.getInstance();
        // The first response comes from the back event stored by the earlier submission; when
        // decoding yields null the vendor id fields are left unset and the request is still sent.
        RdcAdapterResponseEntity firstResponse = validator.decodeSubmissionResponse(validator.getBackEvent().getResponse());

        RdcCreateRequestEntity request = new RdcCreateRequestEntity();
        request.amount = String.valueOf(validator.getAmount());
        request.destinationAccountId = String.valueOf(validator.getAccount().value);
        request.frontImage = validator.getFrontBase64Data();
        request.backImage = validator.getBackBase64Data();
        request.checkNumber = null;
        if (firstResponse != null) {
            request.vendorIdFront = firstResponse.vendorIdFront;
            request.vendorIdBack = firstResponse.vendorIdBack;
        }
        request.sendToHQ = "true";

        ServiceBuilder.getMainService()
                .create(ServiceCalls.class)
                .sendRemoteDeposit(request)
                .enqueue(new Callback<RdcCreateResponseEntity>() {
                    @Override
                    public void onResponse(Call<RdcCreateResponseEntity> call, Response<RdcCreateResponseEntity> response) {
                        // Stored before the body is looked at and for every status, so the results
                        // screen has the code whatever the body held.
                        validator.setSubmissionResponseHttpStatusCode(response.code());
                        RdcCreateResponseEntity entity = response.body();
                        // Retrofit leaves body() null for non-2xx responses, so the error body is
                        // parsed with Gson into the same entity type to keep its error fields
                        // available. A parse failure is only logged and leaves entity null.
                        if (entity == null && response.errorBody() != null) {
                            try {
                                entity = new Gson().fromJson(response.errorBody().string(), RdcCreateResponseEntity.class);
                            } catch (Exception e) {
                                Log.d(TAG, "Exception parsing error body into json: " + e.getMessage());
                            }
                        }
                        // The results screen reads the back event's response for its error texts.
                        if (entity != null) {
                            // The back event is replaced with the new response while keeping its
                            // preview file; when nothing could be parsed, the earlier back event
                            // stays as it was.
                            validator.setBackEvent(new ImageProcessingResultEvent("back", entity, validator.getBackEvent().getPreviewFile()));
                        }
                        // The event carries only whether the HTTP call succeeded; the detailed
                        // outcome is read from the validator.
                        ObserverBus.getInstance().postToDefault(new ProceedWithDepositEvent(response.isSuccessful()));
                    }

                    @Override
                    public void onFailure(Call<RdcCreateResponseEntity> call, Throwable t) {
                        // Status 0 marks that no HTTP response was received at all.
                        validator.setSubmissionResponseHttpStatusCode(0);
                        RdcCreateResponseEntity entity = new RdcCreateResponseEntity();
                        // A response entity is built locally with errorReturnCode -1 and the
                        // throwable's message, so the results screen reads this failure through
                        // the same fields as a server error.
                        entity.errorReturnCode = -1;
                        entity.exceptionMessage = t.getMessage();
                        validator.setBackEvent(new ImageProcessingResultEvent("back", entity, validator.getBackEvent().getPreviewFile()));
                        ObserverBus.getInstance().postToDefault(new ProceedWithDepositEvent(false));
                    }
                });
        // Returns at once; the outcome arrives later through the callback above, after this
        // background step has ended.
        return null;
    }
}
