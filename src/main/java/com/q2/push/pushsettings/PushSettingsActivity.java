/*
 * Shows push settings for the logged-in user: a switch that turns push on or off, a link to
 * security alerts and a link that opens SAC enrollment. onCreate reads SdkUtils from the launch
 * intent, finds the views, creates the PushSettingsPresenter, themes the screen and wires the
 * listeners. onResume asks the presenter to refresh the switch. Switch taps go to the presenter,
 * which calls back through PushSettingsView to set the switch, show an alert or dialog, or open
 * the enrollment module. The security alerts link returns a route string with RESULT_OK, while the
 * close button finishes without a result.
 */
package com.q2.push.pushsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.push.R;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;
import com.q2.q2_ui_components.utils.ColorParser;
import com.q2.sdk_interfaces.SdkUtils;

import settings.SettingsPresenter;

/**
 * Implements view for push settings page, which shows whether push is enabled for the logged in user
 * and allows the user to change it
 */

public class PushSettingsActivity extends AppCompatActivity implements PushSettingsView {
    //logging
    private static final String TAG = "PushSettingsActivity";
    /**
     * Extra key shared by createIntent and onCreate for passing the SdkUtils parcel.
     */
    private static final String KEY_SDK_UTILS = "sdk_utils";
    private static final String LOGGED_IN_USERNAME = "com.q2.pushsettings.logged_in_username";

    //view
    private RelativeLayout backgroundLayout;
    private TextView enableTextView;
    private TextView enableDescriptionTextView;
    private SwitchCompat enableSwitch;
    private TextView securityAlertsLinkText;
    private RelativeLayout securityAlertsLinkContainer;
    private ImageView securityAlertsImageView;
    private TextView securityAlertsSacLinkText;
    private RelativeLayout sacLinkContainer;
    private ImageView sacImageView;
    private TextView titleText;
    private ImageView closeButton;
    private RelativeLayout headerLayout;

    //presentation interactor
    //activity code logic
    private SettingsPresenter presenter;
    private SdkUtils sdkUtils;
    private NotificationManagerCompat notificationManagerCompat;

    /**
     * Builds an explicit intent carrying the SdkUtils that onCreate reads back under
     * KEY_SDK_UTILS.
     */
    public static Intent createIntent(Context context, SdkUtils sdkUtils) {
        Intent intent = new Intent(context, PushSettingsActivity.class);
        intent.putExtra(KEY_SDK_UTILS, sdkUtils);
        return intent;
    }

    /**
     * When SAC via push is not allowed, replaces the switch description with a warning string and
     * hides the SAC link container with GONE, so it takes no layout space.
     */
    private void hideSacLinkIfNotAllowed() {
        if (!sdkUtils.isSacViaPushAllowed()) {
            enableDescriptionTextView.setText(
                    getString(R.string._t_mob_push_non_2fa_auto_enroll_warning_label)
            );

            sacLinkContainer.setOnClickListener(null);
            sacLinkContainer.setClickable(false);
            sacLinkContainer.setVisibility(View.GONE);
        }
    }

    private void setCloseClickListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setSwitchListener() {
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked calls made by the presenter through setPushSwitchChecked also fire
                // this listener. The isPressed check ignores those code-driven changes, so a
                // refresh cannot trigger enroll or unenroll, and only a real user toggle reaches
                // the presenter.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        presenter.onPushEnabled();
                    } else {
                        presenter.onPushDisabled();
                    }
                }
            }
        });
    }

    private void setSacLinkClickListener() {
        sacLinkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the same enrollment module launch the presenter uses when push is
                // switched on.
                openPushEnrollment();
            }
        });
    }

    @Override
    public void openPushEnrollment() {
        // Looks up the UI module registered as "pushEnrollment" and starts it from this activity
        // with no data and background type 0. A ClassNotFoundException is rethrown unchecked, so
        // it propagates out of the click.
        SdkModuleStore sdkModuleStore = SdkModuleStore.INSTANCE;
        try {
            sdkModuleStore.getUIModule("pushEnrollment").start(PushSettingsActivity.this, null, 0);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses each theme color string and applies it to the background, the texts and the tints of
     * the icons and close button.
     */
    private void themeViews() {
        AppColors theme = Theme.getThemeColors(this);
        backgroundLayout.setBackgroundColor(ColorParser.getColorFromColorString(theme.contentBackgroundColor));
        enableTextView.setTextColor(ColorParser.getColorFromColorString(theme.contentTextColor));
        enableDescriptionTextView.setTextColor(ColorParser.getColorFromColorString(theme.contentTextColor));
        securityAlertsLinkText.setTextColor(ColorParser.getColorFromColorString(theme.contentTextColor));
        securityAlertsSacLinkText.setTextColor(ColorParser.getColorFromColorString(theme.contentTextColor));

        // Tints the drawable that the ImageView currently holds, in place.
        Drawable securityAlertsImageDrawable = securityAlertsImageView.getDrawable();
        DrawableCompat.setTint(securityAlertsImageDrawable, ColorParser.getColorFromColorString(theme.contentTextColor));

        Drawable sacImageDrawable = sacImageView.getDrawable();
        DrawableCompat.setTint(sacImageDrawable, ColorParser.getColorFromColorString(theme.contentTextColor));

        titleText.setTextColor(ColorParser.getColorFromColorString(theme.contentTextColor));
        Drawable closeButtonDrawable = closeButton.getDrawable();
        DrawableCompat.setTint(closeButtonDrawable, ColorParser.getColorFromColorString(theme.contentTextColor));
        headerLayout.setBackgroundColor(ColorParser.getColorFromColorString(theme.contentBackgroundColor));

        // Checked comes first because the empty set matches every state. A checked switch gets the
        // "on" thumb color and every other state gets the "off" color.
        int[][] thumbStates = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{},
        };
        int[] thumbColors = new int[]{
                ColorParser.getColorFromColorString(theme.switchButtonColorOn),
                ColorParser.getColorFromColorString(theme.switchButtonColorOff),
        };
        ColorStateList thumbColorStateList = new ColorStateList(thumbStates, thumbColors);
        enableSwitch.getThumbDrawable().setTintList(thumbColorStateList);

        // The track uses the same checked-first order as the thumb, with the track on and off
        // colors.
        int[][] trackStates = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{},
        };
        int[] trackColors = new int[]{
                ColorParser.getColorFromColorString(theme.switchButtonTrackColorOn),
                ColorParser.getColorFromColorString(theme.switchButtonTrackColorOff),
        };
        ColorStateList trackColorStateList = new ColorStateList(trackStates, trackColors);
        enableSwitch.getTrackDrawable().setTintList(trackColorStateList);
    }

    private void setSecurityAlertsClickListener() {
        securityAlertsLinkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen and hands the route back to the caller instead of navigating
                // from here.
                navigateToRoute("settings/alerts");
            }
        });
    }

    /**
     * The calling activity receives the route under this extra key together with RESULT_OK, and
     * this screen finishes.
     */
    public void navigateToRoute(String route) {
        Intent intent = new Intent();
        intent.putExtra("com.q2.module_interfaces.push.route_transition", route);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows the dialog about the OS notification settings
     */
    @Override
    public void showSettingsDialog(OsPushNotificationSettingsDialog.Listener dialogListener) {
        // The listener is set before show so that both dialog outcomes reach the presenter. The
        // tag names the fragment in the support fragment manager.
        OsPushNotificationSettingsDialog dialogFragment = new OsPushNotificationSettingsDialog();
        dialogFragment.setListener(dialogListener);
        dialogFragment.show(getSupportFragmentManager(), "SETTINGS_DIALOG");
    }

    /**
     * Shows alert when push is already enabled for another user
     */
    @Override
    public void showSecondUserAlert() {
        // Informational only: the single neutral button dismisses the dialog, and the presenter
        // resets the switch itself.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string._t_mob_push_second_user_alert_title)
                .setMessage(R.string._t_mob_push_second_user_alert)
                .setNeutralButton(R.string._t_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Called by the presenter to set the state of the push switch
     */
    @Override
    public void setPushSwitchChecked(boolean enabled) {
        // Fires the switch listener, but isPressed is false for this call, so the presenter is not
        // called again.
        enableSwitch.setChecked(enabled);
    }

    /**
     * It sets the activity UI, takes the views by id and prepares the layout, furthermore it initializes this activity presenter
     * with the current activity to orchestrate and communicate with the SDK
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_settings);
        // Read before the presenter is built and before hideSacLinkIfNotAllowed, since both
        // dereference it.
        sdkUtils = getIntent().getParcelableExtra(KEY_SDK_UTILS);

        backgroundLayout = (RelativeLayout) findViewById(R.id.push_settings_background);
        enableTextView = (TextView) findViewById(R.id.push_settings_enable_textview);
        enableDescriptionTextView = (TextView) findViewById(R.id.push_settings_enable_description_textview);
        enableSwitch = (SwitchCompat) findViewById(R.id.push_settings_enable_switch);
        securityAlertsLinkText = (TextView) findViewById(R.id.push_settings_security_alerts_link_TextView);
        securityAlertsLinkContainer = (RelativeLayout) findViewById(R.id.push_settings_security_alerts_link_container);
        securityAlertsImageView = (ImageView) findViewById(R.id.push_settings_security_alerts_ImageView);
        securityAlertsSacLinkText = (TextView) findViewById(R.id.push_settings_sac_link_TextView);
        sacLinkContainer = (RelativeLayout) findViewById(R.id.push_settings_sac_link_container);
        sacImageView = (ImageView) findViewById(R.id.push_settings_sac_ImageView);
        titleText = (TextView) findViewById(R.id.push_settings_title);
        closeButton = (ImageView) findViewById(R.id.push_settings_close_button);
        headerLayout = (RelativeLayout) findViewById(R.id.push_settings_header);

        notificationManagerCompat = NotificationManagerCompat.from(this);

        // Built after the views are found, because its callbacks drive the switch and dialogs.
        presenter = new PushSettingsPresenter(this, sdkUtils);

        themeViews();
        hideSacLinkIfNotAllowed();
        setSwitchListener();
        setSecurityAlertsClickListener();
        setSacLinkClickListener();
        setCloseClickListener();
    }

    /**
     * Asks the presenter to refresh the push switch state
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from OS notification settings, which is where
        // a pending enable request gets settled.
        presenter.refreshSwitchState();
    }
}
