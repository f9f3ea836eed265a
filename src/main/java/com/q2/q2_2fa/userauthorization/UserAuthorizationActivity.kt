/*
 * Shows the body of a two-factor request and lets the user approve or deny it. onCreate first
 * resolves the request, from the parcelable REMOTE_MESSAGE extra when present and otherwise
 * through mapIntentTo2faMessage, then inflates and themes the views and wires the buttons. Confirm
 * and deny each post the matching boolean through TwoFactorAuthService with the stored message and
 * close the screen. The explanation button opens ExplanationActivity with a scene transition.
 */
package com.q2.q2_2fa.userauthorization

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.q2.q2_2fa.data.Q22faRemoteMessage
import com.q2.q2_2fa.data.mapIntentTo2faMessage
import com.q2.q2_2fa.databinding.ActivityUserAuthorizationBinding
import com.q2.q2_2fa.service.TwoFactorAuthService
import com.q2.q2_ui_components.theme.Theme
import com.q2.q2_ui_components.utils.ColorParser

/**
 * Prompts the user to confirm or deny a two-factor authorization request.
 */
class UserAuthorizationActivity : AppCompatActivity() {

    companion object {

        // 2FA message intent passed by EXTRA
        const val REMOTE_MESSAGE = "com.q2.q2_2fa.userauthorization.remote_message"

        /**
         * Builds the launch intent. FLAG_ACTIVITY_NEW_TASK lets it be started from a non-activity
         * context such as a service, and setFlags replaces any flags already on the intent.
         */
        fun getIntent(context: Context, remoteMessage: Q22faRemoteMessage): Intent {
            return Intent(context, UserAuthorizationActivity::class.java)
                .putExtra(REMOTE_MESSAGE, remoteMessage)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }


    private lateinit var binding: ActivityUserAuthorizationBinding
    /**
     * This is null until onCreate resolves it, and stays null if neither source yields a message;
     * the click handlers pass it through unchanged either way.
     */
    private var remoteMessage: Q22faRemoteMessage? = null

    private fun onConfirmAuthorizationButtonClicked() {
        TwoFactorAuthService.postAuthorizationResponse(true, remoteMessage)
        finish()
    }

    private fun onDenyAuthorizationButtonClicked() {
        TwoFactorAuthService.postAuthorizationResponse(false, remoteMessage)
        finish()
    }

    private fun onExplanationButtonClicked() {
        startActivity(Intent(this, ExplanationActivity::class.java), ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
    }

    private fun onHeaderCloseButtonClicked() {
        finish()
    }

    private fun themeViews() {
        val themeColors = Theme.getThemeColors(this)

        // apply theme to submit button
        Theme.themeSubmitButton(this, themeColors, binding.confirmAuthButton)

        binding.confirmAuthButton.setTextColor(ColorParser.getColorFromColorString(themeColors.submitButtonTextColor))

        // apply theme to negative button
        Theme.themeNegativeButton(this, themeColors, binding.denyAuthButton)

        binding.denyAuthButton.setTextColor(ColorParser.getColorFromColorString(themeColors.negativeButtonTextColor))

        // The explanation button reuses the negative button text color rather than a color of its
        // own.
        binding.explanationButton.setTextColor(ColorParser.getColorFromColorString(themeColors.negativeButtonTextColor))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra(REMOTE_MESSAGE)) {
            remoteMessage = intent.extras?.getParcelable(REMOTE_MESSAGE)
        } else {
            remoteMessage = mapIntentTo2faMessage(intent)
        }

        binding = ActivityUserAuthorizationBinding.inflate(layoutInflater)

        val view = binding.root
        setContentView(view)

        themeViews()

        // With no message, the label keeps whatever text the layout gives it.
        remoteMessage?.let {
            binding.userAuthText.text = it.body
        }

        binding.confirmAuthButton.setOnClickListener {
            onConfirmAuthorizationButtonClicked()
        }

        binding.denyAuthButton.setOnClickListener {
            onDenyAuthorizationButtonClicked()
        }

        binding.explanationButton.setOnClickListener {
            onExplanationButtonClicked()
        }

    }
}
