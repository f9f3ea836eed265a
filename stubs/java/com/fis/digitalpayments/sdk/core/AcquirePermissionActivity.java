/*
 * A stand-in for the permission screen of the payments SDK (com.fis.digitalpayments.sdk), which
 * no registry serves. It asks the user for the permission in the "permissionId" extra (after a
 * short disclosure when "enableDisclosure" is set) and sends the outcome to the ResultReceiver in
 * "PERMISSION_RESULT_RECEIVER": 100 granted, 101 denied, 102 permanently denied.
 */
package com.fis.digitalpayments.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;

public class AcquirePermissionActivity extends Activity {
    private static final int GRANTED = 100;
    private static final int DENIED = 101;
    private static final int PERMANENTLY_DENIED = 102;
    private static final int REQUEST_CODE = 1;

    private String permission;
    private ResultReceiver resultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permission = getIntent().getStringExtra("permissionId");
        resultReceiver = getIntent().getParcelableExtra("PERMISSION_RESULT_RECEIVER");

        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            finishWith(GRANTED);
        } else if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra("enableDisclosure", false)) {
                new AlertDialog.Builder(this)
                        .setMessage("This page asks for the permission " + permission
                                + ". It is used only for what you do on this page.")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermission())
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> finishWith(DENIED))
                        .setOnCancelListener(dialog -> finishWith(DENIED))
                        .show();
            } else {
                requestPermission();
            }
        }
    }

    private void requestPermission() {
        requestPermissions(new String[] {permission}, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            finishWith(DENIED);
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            finishWith(GRANTED);
        } else {
            // Android stops offering the rationale once the user chose not to be asked again.
            finishWith(shouldShowRequestPermissionRationale(permission) ? DENIED : PERMANENTLY_DENIED);
        }
    }

    private void finishWith(int resultCode) {
        if (resultReceiver != null) {
            resultReceiver.send(resultCode, null);
        }
        finish();
    }
}
