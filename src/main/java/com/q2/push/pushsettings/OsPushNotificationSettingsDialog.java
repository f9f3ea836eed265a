/*
 * Builds a two-button alert whose positive button opens the system's notification page for this
 * app, with the package name taken from the context. The optional Listener hears which way the
 * user left: onSettingsChosen for the open button, onDismissed for the cancel button and for back
 * or an outside tap. The caller sets the listener after creating the fragment.
 */
package com.q2.push.pushsettings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.q2.push.R;

/**
 * Tells the user that notifications are turned off for the app in the OS settings, and offers to
 * open them.
 */
public class OsPushNotificationSettingsDialog extends DialogFragment {

    /**
     * The caller hears which choice the user made. onSettingsChosen fires before the settings
     * screen starts.
     */
    public interface Listener {
        void onSettingsChosen();

        void onDismissed();
    }

    /**
     * A plain field, so it is null after the system recreates the fragment, and then no callbacks
     * fire until setListener is called again.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void openNotificationSettings() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // Without this extra the settings screen cannot tell which app's notification page to
        // show.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
        startActivity(intent);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string._t_mob_push_os_settings_title)
                .setMessage(R.string._t_mob_push_os_settings_body)
                .setPositiveButton(R.string._t_mob_push_os_settings_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onSettingsChosen();
                        }
                        openNotificationSettings();
                    }
                })
                .setNegativeButton(R.string._t_mob_push_os_settings_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A button click dismisses rather than cancels, so onCancel does not run
                        // as well and onDismissed fires once.
                        if (listener != null) {
                            listener.onDismissed();
                        }
                    }
                })
                .create();
    }

    /**
     * Back or a tap outside the dialog counts as dismissing it.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
