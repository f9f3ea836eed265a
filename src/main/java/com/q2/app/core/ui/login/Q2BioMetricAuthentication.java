/*
 * Shows a biometric prompt hosted on a fragment and decides what to do on success from the stored
 * touch user info. With fewer than two entries it opens BiometricsConfigurationFragment. During
 * enrollment it first asks EasyManager whether the first entry should be blocked, then either
 * posts the given success event and turns on touch id login, or raises the block event. Otherwise
 * it verifies with the first two entries and logs in; nothing happens until
 * authenticateWithBioMetrics is called.
 */
package com.q2.app.core.ui.login;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;

import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.login.BiometricsAuthenticationSuccessEvent;
import com.q2.app.core.events.nav.ShowSubViewEvent;
import com.q2.app.core.sdks.easysol.EasyManager;
import com.q2.app.core.sdks.easysol.usecase.BlockUserUseCase;
import com.q2.app.core.utils.Storage;
import com.q2.app.core.utils.login.BiometricsAuthentication;
import com.q2.q2_utils.threading.UseCase;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class Q2BioMetricAuthentication
{
    private Context context;
    private Fragment fragment;
    /**
     * Chooses between the block check that finishes enrollment and the direct verify and login
     * path.
     */
    private boolean isEnrollment;
    private BiometricPrompt biometricPrompt;
    /**
     * Posted exactly as supplied, and only when enrollment succeeds and the user is not blocked.
     */
    private BiometricsAuthenticationSuccessEvent biometricsAuthenticationSuccessEvent;

    public Q2BioMetricAuthentication(Context context, Fragment fragment, boolean isEnrollment, BiometricsAuthenticationSuccessEvent biometricsAuthenticationSuccessEvent)
    {
        this.context = context;
        this.fragment = fragment;
        this.isEnrollment = isEnrollment;
        this.biometricsAuthenticationSuccessEvent = biometricsAuthenticationSuccessEvent;
    }
    
    private void onSuccessfulAuthentication()
    {
        BiometricsAuthentication biometricsAuthentication = new BiometricsAuthentication(context);
        ArrayList<String> touchUserInfo = biometricsAuthentication.getTouchUserInfo();
        // Both indexes 0 and 1 are read, so at least two entries are required; a list of one entry
        // leads to the configuration screen rather than an index error.
        if (touchUserInfo.size() > 1)
        {
            if (isEnrollment)
            {
                EasyManager.getInstance(context).shouldEasySolutionsBlockLogin(touchUserInfo.get(0), new UseCase.UseCaseCallback<BlockUserUseCase.ResponseValue>()
                {
                    // On a failed check nothing is posted and the touch id login flag is left as
                    // it was.
                    @Override
                    public void onError()
                    {
                        // Do nothing
                    }

                    @Override
                    public void onSuccess(BlockUserUseCase.ResponseValue result)
                    {
                        if (!result.isBlocked())
                        {
                            ObserverBus.getInstance().postToDefault(biometricsAuthenticationSuccessEvent);
                            new Storage(context).setTouchIdLogin(true);
                        }
                        else
                        {
                            EasyManager.getInstance(context).blockUserEvent(touchUserInfo.get(0));
                        }
                    }
                });
            }
            else
            {
                biometricsAuthentication.verifyAccountAndLogin(touchUserInfo.get(0), touchUserInfo.get(1));
            }
        }
        else
        {
            ObserverBus.getInstance().postToDefault(new ShowSubViewEvent(BiometricsConfigurationFragment.class, null));
        }
    }

    public void authenticateWithBioMetrics()
    {
        // The main executor makes every prompt callback, and so every bus post and storage write
        // below, run on the main thread.
        Executor executor = androidx.core.content.ContextCompat.getMainExecutor(context);
        // Confirmation is turned off, so a passive biometric such as a face match can succeed
        // without an extra tap.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getResources().getString(R.string._t_mob_android_confirm_biometrics))
                .setNegativeButtonText(context.getResources().getString(R.string._t_cancel))
                .setConfirmationRequired(false)
                .build();
        // The field is set before authenticate is called, so the error callback can reach
        // biometricPrompt when it cancels.
        biometricPrompt = new BiometricPrompt(fragment, executor, new BiometricPrompt.AuthenticationCallback()
        {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString)
            {
                super.onAuthenticationError(errorCode, errString);
                // Only the negative button leads to an explicit cancel; other error codes are
                // passed to the superclass and otherwise ignored.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON)
                {
                    biometricPrompt.cancelAuthentication();
                }
            }

            @Override
            public void onAuthenticationFailed()
            {
                // A rejected attempt leaves the prompt open for another try, so no state changes
                // here.
                super.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result)
            {
                super.onAuthenticationSucceeded(result);
                onSuccessfulAuthentication();
            }
        });
        biometricPrompt.authenticate(promptInfo);
    }
}
