/*
 * Builds a JSON object of device facts from android.os.Build and the default Locale and answers
 * with it as the response, echoing the request's data and reporting success.
 */
package webbridge;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Handles the "deviceInfo" action: answers with the platform, OS version, device model and locale.
 */
public class DeviceInfoHandler extends BridgeHandler {

    public String getName() {
        return "deviceInfo";
    }

    @Override
    public void handle(BridgeRequest request, ResponseCallback callback, Context context) throws BridgeException {
        JSONObject info = new JSONObject();
        JsonUtils.putJsonValue(info, "platform", "android");
        JsonUtils.putJsonValue(info, "osVersion", Build.VERSION.RELEASE);
        // SDK_INT is the numeric API level, such as 33 for Android 13, beside the release string
        // in osVersion.
        JsonUtils.putJsonValue(info, "sdkVersion", Build.VERSION.SDK_INT);
        JsonUtils.putJsonValue(info, "manufacturer", Build.MANUFACTURER);
        JsonUtils.putJsonValue(info, "model", Build.MODEL);
        // toLanguageTag gives a BCP 47 tag such as "en-US".
        JsonUtils.putJsonValue(info, "locale", Locale.getDefault().toLanguageTag());
        // With a null result, getUrl leaves out the "result" key.
        callback.onResponse(new BridgeResponse(request.getCallbackId(), getName(), info, request.getData(), true, null));
    }
}
