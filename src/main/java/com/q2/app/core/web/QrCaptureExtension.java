package com.q2.app.core.web;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.q2.app.core.qr_code.QrCaptureActivity;
import com.q2.module_interfaces.BaseExtension;

/**
 * Scans a QR code for the page: msg(text) opens QrCaptureActivity with the text as its instruction
 * (empty keeps the screen's own), and the scan result comes back through WebFragment's
 * onActivityResult (request code 8) to handleResult, which answers the page's callback with
 * {"success":true,"value":"..."} or {"success":false,"failureType":n} (n as in QrCaptureActivity:
 * 0 cancelled, 1 camera access denied, 2 QR capture not supported).
 */
public class QrCaptureExtension extends BaseExtension {
    private Fragment mFragment;
    /**
     * Only the latest callback id is kept. If a second scan starts before the first returns, the
     * result answers the second call.
     */
    private int lastCallBack;

    public QrCaptureExtension(Fragment fragment, WebView webView) {
        super("qrCapture", webView);
        mFragment = fragment;
    }

    @Override
    public void onMessage(int callbackId, String message) {
        lastCallBack = callbackId;
        Intent intent = new Intent(mFragment.getActivity(), QrCaptureActivity.class);
        intent.putExtra(QrCaptureActivity.CAPTURE_QR_CODE_MSG, message);
        // It is started from the fragment, not its activity, so the result comes back to the
        // fragment's onActivityResult.
        mFragment.startActivityForResult(intent, QrCaptureActivity.CAPTURED_QR_CODE_REQUEST);
    }

    /**
     * The activity answers with result code 8 either way, so the extras tell success from failure.
     * Leaving with the back key gives no intent at all, which counts as cancelled by the user.
     */
    public void handleResult(Intent data) {
        JsonObject result = new JsonObject();
        if (data != null && data.hasExtra(QrCaptureActivity.CAPTURED_QR_CODE_VALUE)) {
            result.addProperty("success", true);
            result.addProperty("value", data.getStringExtra(QrCaptureActivity.CAPTURED_QR_CODE_VALUE));
        } else {
            result.addProperty("success", false);
            // An intent with neither a value nor a failure type also counts as cancelled by the
            // user.
            result.addProperty("failureType", data == null ? QrCaptureActivity.QR_FAILURE_CANCELED_BY_USER
                    : data.getIntExtra(QrCaptureActivity.QR_FAILURE_TYPE, QrCaptureActivity.QR_FAILURE_CANCELED_BY_USER));
        }
        postMessage(lastCallBack, result.toString());
    }
}
