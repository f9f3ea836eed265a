/*
 * Serves the bridge action named "contacts". handle asks for READ_CONTACTS, optionally after a
 * disclosure, and once the permission is granted builds one BridgeResponse carrying the exported
 * contacts. An export that throws BridgeException still yields a response, marked unsuccessful
 * with a BRIDGE_EXECUTION_FAILED error holding the exception message. The request's callback id
 * and data are echoed in both cases.
 */
package app.contacts;

import android.Manifest;
import android.content.Context;

import webbridge.BridgeErrorCode;
import webbridge.BridgeException;
import webbridge.BridgeHandler;
import webbridge.BridgeRequest;
import webbridge.BridgeResponse;
import webbridge.BridgeResult;
import webbridge.PermissionCallback;
import webbridge.ResponseCallback;

/**
 * Handles the "contacts" action: once READ_CONTACTS is granted, answers with the device's
 * contacts ({"contacts": [...]}, see ContactExporter). A denied permission is answered by
 * PermissionCallback.
 */
public class ConfigHandler extends BridgeHandler {
    /**
     * Passed through to requestPermission unchanged on each call.
     */
    private final boolean enableDisclosure;
    private final ContactExporter contactExporter = new ContactExporter();

    /**
     * @param enableDisclosure whether a disclosure is shown before the permission is asked
     */
    public ConfigHandler(boolean enableDisclosure) {
        this.enableDisclosure = enableDisclosure;
    }

    public String getName() {
        return "contacts";
    }

    @Override
    public void handle(final BridgeRequest request, final ResponseCallback callback, final Context context) {
        requestPermission(Manifest.permission.READ_CONTACTS, new PermissionCallback(request, callback) {
            @Override
            public void onGranted() {
                BridgeResponse response;
                try {
                    response = new BridgeResponse(request.getCallbackId(), getName(),
                            contactExporter.getContacts(context), request.getData(), true, null);
                } catch (BridgeException e) {
                    response = new BridgeResponse(request.getCallbackId(), getName(), null, request.getData(), false,
                            BridgeResult.error(BridgeErrorCode.BRIDGE_EXECUTION_FAILED, e.getMessage()));
                }
                // Exactly one response goes out per grant, after either branch has set it.
                callback.onResponse(response);
            }
        }, context, enableDisclosure);
    }
}
