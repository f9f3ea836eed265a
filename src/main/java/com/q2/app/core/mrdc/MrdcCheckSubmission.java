/*
 * Submits a remote check deposit in the background and publishes the outcome on the event bus.
 * doInBackground builds a create request from the two image strings, the amount and the account id
 * given to the constructor, then enqueues the call asynchronously. The answer is carried by the
 * callback, not by the task result. Both callback paths write into the shared MrdcValidator
 * singleton: the HTTP status, the form configuration in rdcNewPostResponse, and a "back"
 * ImageProcessingResultEvent. Each path then posts that event. A back event must already be set on
 * the validator, because every path reads its preview file.
 */
package com.q2.app.core.mrdc;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.mrdc.ImageProcessingResultEvent;
import com.q2.app.core.utils.Strings;
import com.q2.app.ws.ServiceBuilder;
import com.q2.app.ws.ServiceCalls;
import com.q2.app.ws.models.RdcCreateRequestEntity;
import com.q2.app.ws.models.RdcCreateResponseEntity;
import com.q2.app.ws.models.RdcNewPostResponseConfigurationEntity;
import com.q2.app.ws.models.RdcValidationFieldsEntity;

import reporting.ErrorReport;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MrdcCheckSubmission extends AsyncTask<String, String, String> {

    private static final String TAG = "MrdcCheckSubmission";
    /**
     * The front and back image payloads, copied unchanged into the request.
     */
    private final String frontCheckData;
    private final String backCheckData;
    private final String amount;
    private final String destinationAccountID;

    MrdcCheckSubmission(String frontCheckData,
                        String backCheckData,
                        String transAmount,
                        String destinationID) {
        this.frontCheckData = frontCheckData;
        this.backCheckData = backCheckData;
        amount = transAmount;
        destinationAccountID = destinationID;
    }


    @Override
    protected String doInBackground(String... strings) {
            // This method runs on the background thread only to start the call. enqueue returns at
            // once and the callbacks run later, so the method returns null without waiting for a
            // result.
            final RdcCreateRequestEntity request = new RdcCreateRequestEntity();
            request.amount = amount;
            request.destinationAccountId = destinationAccountID;
            request.frontImage = frontCheckData;
            request.backImage = backCheckData;
            // The check number and both vendor ids are left null. sendToHQ is sent as the string
            // "true", not as a boolean.
            request.checkNumber = null;
            request.vendorIdBack = null;
            request.vendorIdFront = null;
            request.sendToHQ = "true";


            ServiceBuilder.getMainService()
                    .create(ServiceCalls.class)
                    .sendRemoteDeposit(request)
                    .enqueue(new Callback<RdcCreateResponseEntity>() {
                        @Override
                        public void onResponse(Call<RdcCreateResponseEntity> call, Response<RdcCreateResponseEntity> response) {
                            MrdcValidator validator = MrdcValidator.getInstance();
                            validator.setSubmissionResponseHttpStatusCode(response.code());
                            RdcCreateResponseEntity rdcCreateEntity = null;

                            // A successful body becomes the new back event directly. On an error
                            // status, the error body is parsed as the same response type so the
                            // server's details still reach the event. If that parsing fails, the
                            // exception is logged and the back event keeps its previous value.
                            if (null != response.body()) {
                                rdcCreateEntity = response.body();
                                // The preview file is carried over from the existing back event,
                                // so getBackEvent must not return null at this point.
                                validator.setBackEvent(new ImageProcessingResultEvent("back", response.body(), MrdcValidator.getInstance().getBackEvent().getPreviewFile()));
                            } else if (response.errorBody() != null) {
                                try {
                                    rdcCreateEntity = new Gson().fromJson(response.errorBody().string(), RdcCreateResponseEntity.class);
                                } catch (Exception e) {
                                    Log.d(TAG, "Exception parsing error body into json: " + e.getMessage());
                                    // The method name in the report comes from the top stack frame
                                    // of a freshly created Exception, which is onResponse.
                                    new ErrorReport(getClass().getSimpleName(), new Exception().getStackTrace()[0].getMethodName()).exception(e).log();
                                }

                                if (rdcCreateEntity != null) {
                                    validator.setBackEvent(new ImageProcessingResultEvent("back", rdcCreateEntity, MrdcValidator.getInstance().getBackEvent().getPreviewFile()));
                                }
                            }

                            // Each link is checked because the body may be absent or only partly
                            // filled. Without a config, rdcNewPostResponse is reset to an empty
                            // configuration, so it never keeps the config of a previous
                            // submission.
                            if(rdcCreateEntity != null &&
                               rdcCreateEntity.data != null &&
                               rdcCreateEntity.data.form != null &&
                               rdcCreateEntity.data.form.config != null) {
                                try {
                                    // The form config arrives base64-encoded.
                                    String decodedString = Strings.decodeBase64String(rdcCreateEntity.data.form.config);
                                    // TypeToken supplies Gson with the target type. If decoding or
                                    // parsing fails, the field falls back to an empty
                                    // configuration rather than keeping its old value.
                                    validator.rdcNewPostResponse = new Gson().fromJson(decodedString, new TypeToken<RdcNewPostResponseConfigurationEntity>() {
                                    }.getType());
                                } catch (Exception e) {
                                    new ErrorReport(getClass().getSimpleName(), new Exception().getStackTrace()[0].getMethodName()).exception(e).log();
                                    validator.rdcNewPostResponse = new RdcNewPostResponseConfigurationEntity();
                                }
                            } else {
                                validator.rdcNewPostResponse = new RdcNewPostResponseConfigurationEntity();
                            }

                            // Posts whatever the back event holds at this point. When neither body
                            // produced an entity, that is still the previous back event.
                            ObserverBus.getInstance().postToDefault(MrdcValidator.getInstance().getBackEvent());
                        }

                        @Override
                        public void onFailure(Call<RdcCreateResponseEntity> call, Throwable t) {
                            MrdcValidator validator = MrdcValidator.getInstance();
                            // No HTTP status arrived: clear the one a previous submission left,
                            // or the results screen would read it as success.
                            validator.setSubmissionResponseHttpStatusCode(0);
                            validator.rdcNewPostResponse = new RdcNewPostResponseConfigurationEntity();
                            // A fatal validation entry on field "back", carrying the throwable's
                            // message, lets the results screen show a network failure the same way
                            // it shows a server validation error.
                            RdcValidationFieldsEntity errorValue = new RdcValidationFieldsEntity();
                            errorValue.field = "back";
                            errorValue.msg = t.getMessage();
                            errorValue.isFatal = true;
                            validator.rdcNewPostResponse.validationFields.add(errorValue);

                            RdcCreateResponseEntity response = new RdcCreateResponseEntity();
                            // errorReturnCode -1 marks this response as built locally, because no
                            // server response exists on this path.
                            response.errorReturnCode = -1;
                            response.exceptionMessage = t.getMessage();
                            validator.setBackEvent(new ImageProcessingResultEvent("back", response, MrdcValidator.getInstance().getBackEvent().getPreviewFile()));
                            ObserverBus.getInstance().postToDefault(MrdcValidator.getInstance().getBackEvent());
                        }
                    });
        return null;
    }
}
