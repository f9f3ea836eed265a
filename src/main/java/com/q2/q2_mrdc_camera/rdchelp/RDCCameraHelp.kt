/*
 * Full-screen help activity that applies the stored language, inflates its bound layout and tints
 * the done button and four numbered bullets from the theme colors. Either the close or the done
 * button finishes it. Callers launch it with the Intent built by getIntent.
 */
package com.q2.q2_mrdc_camera.rdchelp

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.q2.q2_mrdc_camera.R
import com.q2.q2_mrdc_camera.databinding.ActivityRdccameraHelpBinding
import com.q2.q2_ui_components.theme.Theme
import com.q2.q2_ui_components.utils.ColorParser
import com.q2.q2_ui_components.utils.Strings

class RDCCameraHelp : AppCompatActivity() {

    private lateinit var binding: ActivityRdccameraHelpBinding

    private fun themeViews() {
        val theme = Theme.getThemeColors(this)
        Theme.themeSubmitButton(this, theme, binding.rdccameraHelpDoneButton)
        binding.rdccameraHelpDoneButton.setTextColor(ColorParser.getColorFromColorString(theme.submitButtonTextColor))
        // The cast needs the resource to inflate as a GradientDrawable, or it throws
        // ClassCastException. One drawable object is set as the background of all four bullets, so
        // a later color change on it shows on every bullet.
        val bulletBackgroundDrawable =
            ContextCompat.getDrawable(this, R.drawable.common_circle_background) as GradientDrawable
        bulletBackgroundDrawable.setColor(Color.parseColor(theme.submitButtonColor))
        binding.rdccameraHelpBulletPoint1.background = bulletBackgroundDrawable
        binding.rdccameraHelpBulletPoint1.setTextColor(ColorParser.getColorFromColorString(theme.submitButtonTextColor))
        binding.rdccameraHelpBulletPoint2.background = bulletBackgroundDrawable
        binding.rdccameraHelpBulletPoint2.setTextColor(ColorParser.getColorFromColorString(theme.submitButtonTextColor))
        binding.rdccameraHelpBulletPoint3.background = bulletBackgroundDrawable
        binding.rdccameraHelpBulletPoint3.setTextColor(ColorParser.getColorFromColorString(theme.submitButtonTextColor))
        binding.rdccameraHelpBulletPoint4.background = bulletBackgroundDrawable
        binding.rdccameraHelpBulletPoint4.setTextColor(ColorParser.getColorFromColorString(theme.submitButtonTextColor))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before inflation, so any locale it applies is already in effect when the layout's
        // text is resolved.
        Strings.getLanguageAndApply(this)
        binding = ActivityRdccameraHelpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // themeViews reads the lateinit binding, so it must stay after the assignment above or it
        // throws.
        themeViews()
        binding.rdccameraHelpCloseButton.setOnClickListener { finish() }
        binding.rdccameraHelpDoneButton.setOnClickListener { finish() }
    }

    companion object {
        /**
         * An explicit intent for this activity with no extras.
         */
        fun getIntent(context: Context): Intent {
            return Intent(context, RDCCameraHelp::class.java)
        }
    }
}
