/*
 * Shows a help screen about two-factor push authorization, opened from the explanation button of
 * UserAuthorizationActivity. onCreate inflates the view binding and installs its toolbar as the
 * action bar with an up arrow and title. It then wires both the back button and the up arrow to
 * finish. Only after that does it call themeViews, which reads the theme colors once and applies
 * them to the toolbar, texts and back button.
 */
package com.q2.q2_2fa.userauthorization

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.q2.q2_2fa.databinding.ActivityExplanationBinding
import com.q2.q2_ui_components.R
import com.q2.q2_ui_components.theme.Theme
import com.q2.q2_ui_components.utils.ColorParser

class ExplanationActivity : AppCompatActivity() {
    private lateinit var binding: ActivityExplanationBinding

    private fun themeViews() {
        val themeColors = Theme.getThemeColors(this)

        // toolbar color
        binding.pushAuthHelpToolbar.setBackgroundColor(ColorParser.getColorFromColorString(themeColors.headerBackgroundColor))

        // toolbar text color
        binding.pushAuthHelpToolbar.setTitleTextColor(ColorParser.getColorFromColorString(themeColors.headerTextColor))

        // header text color
        binding.pushAuthHelpHeaderText.setTextColor(ColorParser.getColorFromColorString(themeColors.contentTextColor))

        // paragraph and subheader text
        binding.pushAuthHelpParagraph1Text.setTextColor(ColorParser.getColorFromColorString(themeColors.contentTextColor))
        binding.pushAuthHelpParagraph2Text.setTextColor(ColorParser.getColorFromColorString(themeColors.contentTextColor))
        binding.ppushAuthHelpSubheaderText.setTextColor(ColorParser.getColorFromColorString(themeColors.contentTextColor))

        // back button color & text
        Theme.themeNegativeButton(this, themeColors, binding.pushAuthHelpBackButton)
        // This is set after themeNegativeButton, so this text color replaces any text color that
        // call may have set.
        binding.pushAuthHelpBackButton.setTextColor(ColorParser.getColorFromColorString(themeColors.negativeButtonTextColor))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityExplanationBinding.inflate(layoutInflater)

        val view = binding.root
        setContentView(view)

        // The toolbar must be installed as the action bar before supportActionBar is read below.
        setSupportActionBar(binding.pushAuthHelpToolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            // The title string comes from the UI components library resources, not from this
            // module's R.
            title = getString(R.string._t_mob_two_factor_auth_header)
        }

        binding.pushAuthHelpBackButton.setOnClickListener { finish() }

        // This runs last because themeViews reads binding, which is only initialized after
        // inflate.
        themeViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
