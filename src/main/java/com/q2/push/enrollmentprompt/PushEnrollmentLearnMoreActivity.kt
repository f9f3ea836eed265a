/*
 * Shows an informational screen about push enrollment. onCreate inflates the view binding, makes
 * the toolbar the action bar with an up arrow and a title, and makes the OK button close the
 * screen. It then applies theme colors. Both the OK button and the up arrow only finish the
 * activity.
 */
package com.q2.push.enrollmentprompt

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.q2.q2_ui_components.R
import com.q2.q2_ui_components.theme.Theme
import com.q2.q2_ui_components.utils.ColorParser
import databinding.PushEnrollmentLearnMoreBinding

class PushEnrollmentLearnMoreActivity: AppCompatActivity() {
    private lateinit var binding: PushEnrollmentLearnMoreBinding

    /**
     * Each color string from the theme is parsed into a color int. All five headers share the
     * content text color.
     */
    private fun themeViews(){
        val colors = Theme.getThemeColors(this)
        with(binding){
            header.setBackgroundColor(ColorParser.getColorFromColorString(colors.headerBackgroundColor))
            header.setTitleTextColor(ColorParser.getColorFromColorString(colors.headerTextColor))
            secHeader.setTextColor(ColorParser.getColorFromColorString(colors.contentTextColor))
            notificationHeader.setTextColor(ColorParser.getColorFromColorString(colors.contentTextColor))
            twoFactorHeader.setTextColor(ColorParser.getColorFromColorString(colors.contentTextColor))
            trustedDevicesHeader.setTextColor(ColorParser.getColorFromColorString(colors.contentTextColor))
            notificationSettingsHeader.setTextColor(ColorParser.getColorFromColorString(colors.contentTextColor))
            Theme.themeNormalButton(this@PushEnrollmentLearnMoreActivity, colors, okBtn)
        }
    }

    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is lateinit, so it must be assigned here before themeViews reads it.
        binding = PushEnrollmentLearnMoreBinding.inflate(getLayoutInflater())
        setContentView(binding.root)
        with(binding) {
            // The toolbar must be set as the action bar before supportActionBar is read; otherwise
            // that property is null and no title or up arrow appears.
            setSupportActionBar(header)
            supportActionBar?.let { actionBar ->
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setTitle(getString(R.string._t_mob_push_enrollment_header))
            }
            okBtn.setOnClickListener { finish() }
        }
        // Runs after the toolbar setup, so the toolbar colors are applied to the bar already in
        // use.
        themeViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up button reports the framework id
        return if(item.itemId == android.R.id.home){
            finish()
            // Returning true marks the up press as handled. Any other item falls through to the
            // default handling.
            true
        } else super.onOptionsItemSelected(item)
    }
}
