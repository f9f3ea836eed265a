/*
 * Shows the push enrollment prompt, sends its button taps to an EnrollmentPresenter and hands the
 * enrollment outcome back to the launching activity as a result intent. onCreate reads the
 * SdkUtils parcel from the launch intent, finds the views, builds the presenter, themes the
 * screen, attaches the listeners and, on API 33 and above, registers the notification permission
 * launcher. Allow goes through the permission check before the presenter enrolls, and deny goes
 * through a confirmation dialog before the presenter unenrolls. The presenter answers through the
 * EnrollmentView methods here, either finishWithResult after enrolling or close after unenrolling.
 * onResume reloads the SAC checkbox from the presenter every time the screen returns to the
 * foreground.
 */
package com.q2.push.enrollmentprompt;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.q2.push.R;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;
import com.q2.q2_ui_components.utils.ButtonTheme;
import com.q2.q2_ui_components.utils.ColorParser;
import com.q2.sdk_interfaces.SdkUtils;

import enrollment.EnrollmentPresenter;
import enrollment.EnrollmentView;

/**
 * Displays the push enrollment page, asks the user to accept / decline the push service, returns the results
 * and lets the user choose whether SAC should be used
 */

public class PushEnrollmentActivity extends AppCompatActivity implements EnrollmentView {

    private static final String TAG = "PushAcceptanceActivity";
    /**
     * Extra key shared by createIntent, which stores the SdkUtils, and onCreate, which reads it
     * back as a Parcelable; both must use the same key or onCreate finds no SdkUtils.
     */
    private static final String KEY_SDK_UTILS = "sdk_utils";

    //Components
    private TextView headerText;
    private ImageView closeButton;
    private TextView titleText;
    private TextView pointOneText;
    private TextView pointTwoText;
    private TextView learnMoreText;
    private CheckBox sacCheckBox;
    private Group sacGroup;
    private Button allowButton;
    private Button denyButton;

    //Activity code logic
    private EnrollmentPresenter mPresenter;
    /**
     * Read from the launch intent in onCreate and passed to the presenter, so both work with the
     * same SdkUtils instance.
     */
    private SdkUtils sdkUtils;

    /**
     * Assigned only on API 33 and above. On older versions it stays null, which holds because the
     * allow listener only launches it under the same version check.
     */
    private ActivityResultLauncher<String> permissionLauncher;

    /**
     * Builds an explicit intent carrying the SdkUtils. EntryPoint starts it with
     * startActivityForResult, so the extras set in finishWithResult reach the caller.
     */
    public static Intent createIntent(Context context, SdkUtils sdkUtils) {
        Intent intent = new Intent(context, PushEnrollmentActivity.class);
        intent.putExtra(KEY_SDK_UTILS, sdkUtils);
        return intent;
    }

    /**
     * Hides the SAC view when the SDK reports that SAC via push is not allowed
     */
    private void hideSacGroupIfNotAllowed() {
        // The SAC controls are removed from layout with GONE. Hiding them does not change the
        // checkbox, so enroll still passes whatever state loadSacPreference last set.
        if (!sdkUtils.isSacViaPushAllowed()) {
            sacGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the on click listener for the allow button, which requests post notification permission
     * If the permission was already granted or is not needed then it executes the allow enrollment flow
     */
    private void setAllowClickListener() {
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // POST_NOTIFICATIONS is a runtime permission only from API 33 onward. Below that
                // version, or once it is granted, the tap enrolls at once with both alert types on
                // and the current SAC choice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives in the callback registered in onCreate, which enrolls
                    // only when the user grants it. On denial nothing happens and the prompt stays
                    // open.
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                } else {
                    mPresenter.enroll(true, true, sacCheckBox.isChecked());
                }
            }
        });
    }

    /**
     * Colors come from the theme's color strings, parsed by ColorParser, and are applied to the
     * texts, both buttons and the SAC checkbox.
     */
    private void themeViews() {
        AppColors theme = Theme.getThemeColors(this);
        headerText.setTextColor(ColorParser.getColorFromColorString(theme.contentTextColor));
        titleText.setTextColor(ColorParser.getColorFromColorString(theme.contentTextColor));
        pointOneText.setTextColor(ColorParser.getColorFromColorString(theme.contentTextColor));
        pointTwoText.setTextColor(ColorParser.getColorFromColorString(theme.contentTextColor));
        learnMoreText.setTextColor(ColorParser.getColorFromColorString(theme.loginFooterColor));

        denyButton.setTextColor(ColorParser.getColorFromColorString(theme.negativeButtonTextColor));
        ButtonTheme.themeButton(this,
                denyButton,
                theme.negativeButtonColor,
                theme.negativeButtonTextColor,
                theme.negativeButtonHighlightColor,
                theme.negativeButtonColor
        );

        allowButton.setTextColor(ColorParser.getColorFromColorString(theme.submitButtonTextColor));
        ButtonTheme.themeButton(this,
                allowButton,
                theme.submitButtonColor,
                theme.submitButtonColor,
                theme.submitButtonHighlightColor,
                theme.submitButtonDisabledColor
        );

        // A ColorStateList uses the first state set that matches, and an empty set matches every
        // state, so it must come last. A checked box takes primaryButtonColor and any other state
        // falls through to checkboxOff.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{},
        };
        int[] colors = new int[]{
                ColorParser.getColorFromColorString(theme.primaryButtonColor),
                ColorParser.getColorFromColorString(theme.checkboxOff),
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        sacCheckBox.setButtonTintList(colorStateList);
        sacCheckBox.setTextColor(ColorParser.getColorFromColorString(theme.contentTextColor));
    }

    /**
     * Sets the on click listener for the close button
     */
    private void setCloseClickListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the launching activity receives RESULT_CANCELED
                // and no extras.
                close();
            }
        });
    }

    /**
     * Sets on click listener for the deny button, which asks the presenter to start the decline flow
     */
    private void setDenyClickListener() {
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter calls back into showDeclineAlert, so nothing is unenrolled until
                // the user confirms in that dialog.
                mPresenter.onDeclineClicked();
            }
        });
    }

    private void setLearnMoreClickListener() {
        learnMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with plain startActivity and a scene transition, so it returns no result
                // and this prompt stays underneath it.
                Intent intent = new Intent(PushEnrollmentActivity.this, PushEnrollmentLearnMoreActivity.class);
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(PushEnrollmentActivity.this).toBundle());
            }
        });
    }

    /**
     * Opens an alert dialog asking the user if they are sure they want to deny the prompt or not
     */
    @Override
    public void showDeclineAlert() {
        // Cancel only dismisses the dialog and leaves the prompt open. Confirm asks the presenter
        // to unenroll, and its callback calls close, so a declined prompt also ends with
        // RESULT_CANCELED.
        AlertDialog.Builder builder = new AlertDialog.Builder(PushEnrollmentActivity.this);
        builder.setMessage(R.string._t_mob_push_decline_alert_body)
                .setTitle(R.string._t_mob_push_decline_alert_title)
                .setNegativeButton(R.string._t_mob_push_decline_alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string._t_mob_push_decline_alert_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.unenroll();
                    }
                });

        builder.show();
    }

    /**
     * Sets the SAC checkbox based on the value returned by the SDK
     */
    @Override
    public void setSacChecked(boolean currentPreference) {
        // Called from onResume through loadSacPreference, so on every resume the stored preference
        // overwrites any unsaved tap on the checkbox.
        sacCheckBox.setChecked(currentPreference);
    }

    /**
     * Closes the enrollment screen
     */
    @Override
    public void close() {
        finish();
    }

    /**
     * Returns the enrollment result to the calling activity and closes the screen
     */
    @Override
    public void finishWithResult(int status, String fcmToken, String nickname, String errorMessage) {

        // The caller reads these four keys. pushId from onPushInit is not included, and the result
        // code is RESULT_OK whatever the status, so success or failure is carried only by the
        // status extra.
        Intent intent = new Intent();
        intent.putExtra("com.q2.module_interfaces.push.success_status", status);
        intent.putExtra("com.q2.module_interfaces.push.fcm_token", fcmToken);
        intent.putExtra("com.q2.module_interfaces.push.device_nickname", nickname);
        intent.putExtra("com.q2.module_interfaces.push.error_message", errorMessage);
        // setResult must run before finish, which close calls, or the caller would not receive the
        // data.
        setResult(RESULT_OK, intent);
        close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_enrollment_prompt);

        // Read before the presenter is built and before hideSacGroupIfNotAllowed runs, since both
        // use it.
        sdkUtils = getIntent().getParcelableExtra(KEY_SDK_UTILS);

        headerText = (TextView) findViewById(R.id.push_enrollment_header);
        closeButton = (ImageView) findViewById(R.id.push_enrollment__close_button);
        titleText = (TextView) findViewById(R.id.push_enrollment_title);
        pointOneText = (TextView) findViewById(R.id.push_enrollment_point_1_text);
        pointTwoText = (TextView) findViewById(R.id.push_enrollment_point_2_text);
        learnMoreText = (TextView) findViewById(R.id.push_enrollment_learn_more_text);
        sacCheckBox = (CheckBox) findViewById(R.id.push_enrollment_sac_checkbox);
        sacGroup = (Group) findViewById(R.id.sac_group);
        allowButton = (Button) findViewById(R.id.push_enrollment_allow_button);
        denyButton = (Button) findViewById(R.id.push_enrollment_deny_button);

        // Built after every view is found, because presenter callbacks such as setSacChecked touch
        // those views.
        mPresenter = new PushEnrollmentPresenter(this, sdkUtils);

        themeViews();
        hideSacGroupIfNotAllowed();
        setCloseClickListener();
        setLearnMoreClickListener();
        setAllowClickListener();
        setDenyClickListener();

        // AndroidX requires registerForActivityResult to run before the activity is started, which
        // is why it sits in onCreate and not in the click listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionLauncher = registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    new ActivityResultCallback<Boolean>() {
                        @Override
                        public void onActivityResult(Boolean isGranted) {
                            // The Boolean result is unboxed here. Only a grant continues the
                            // enrollment, with the checkbox state read at that moment.
                            if (isGranted) {
                                mPresenter.enroll(true, true, sacCheckBox.isChecked());
                            }
                        }
                    });
        }
    }

    /**
     * Asks the presenter to load the current SAC preference into the view
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start and again after returning from the learn-more screen or the
        // permission dialog.
        mPresenter.loadSacPreference();
    }
}
