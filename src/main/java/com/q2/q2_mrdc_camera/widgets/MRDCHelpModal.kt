/*
 * Help dialog built on Q2BaseModal. It inflates a view-bound layout into a window with no title
 * and a transparent background, and sizes that window to 450 dp wide and content height when
 * started. It dismisses itself from either close control. setThemeOnView colors the close button
 * and four numbered bullets from the theme.
 */
package com.q2.q2_mrdc_camera.widgets

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.q2.q2_mrdc_camera.R
import com.q2.q2_mrdc_camera.databinding.FragmentMrdcHelpModalBinding
import com.q2.q2_ui_components.theme.Theme
import com.q2.q2_ui_components.utils.ColorParser
import com.q2.q2_ui_components.utils.SystemUtils
import com.q2.q2_ui_components.widgets.dialog.Q2BaseModal

class MRDCHelpModal : Q2BaseModal() {
  companion object {
    const val TAG = "MrdcHelpModal"
  }

  /**
   * binding throws if read before onCreateView or after onDestroy clears the backing field.
   */
  private var _binding: FragmentMrdcHelpModalBinding? = null
  private val binding get() = _binding!!

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    _binding = FragmentMrdcHelpModalBinding.inflate(inflater, container, false)
    // Window features must be requested before the dialog's content is set, so this is done while
    // the view is being created.
    dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
    dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    return binding.root
  }

  override fun onDestroy() {
    super.onDestroy()
    _binding = null
  }

  override fun onStart() {
    super.onStart()
    // Runs after super.onStart, so the dialog window exists. Writing the attributes back applies
    // the new width and height.
    val attributes = dialog!!.window!!.attributes
    attributes.width = SystemUtils.dpToPx(450)
    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
    dialog!!.window!!.attributes = attributes
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Both close controls only dismiss the dialog and pass no result back.
    binding.rdccameraHelpdialogCloseButton.setOnClickListener { dismiss() }
    binding.rdccameraHelpdialogCloseX.setOnClickListener { dismiss() }
  }

  override fun setThemeOnView() {
    val currentTheme = Theme.getThemeColors(requireContext())
    Theme.themeSubmitButton(requireContext(), currentTheme, binding.rdccameraHelpdialogCloseButton)
    binding.rdccameraHelpdialogCloseButton.setTextColor(
      ColorParser.getColorFromColorString(
        currentTheme.submitButtonTextColor
      )
    )

    // activity!! throws if the fragment is not attached, and the cast needs the resource to be a
    // GradientDrawable. One drawable object backs all four bullets, so they share its fill color.
    val bulletBackgroundDrawable =
      ContextCompat.getDrawable(
        activity!!,
        R.drawable.common_circle_background
      ) as GradientDrawable
    bulletBackgroundDrawable.setColor(Color.parseColor(currentTheme.submitButtonColor))
    binding.rdccameraHelpdialogHelpBullet1.background = bulletBackgroundDrawable
    binding.rdccameraHelpdialogHelpBullet1.setTextColor(
      ColorParser.getColorFromColorString(
        currentTheme.submitButtonTextColor
      )
    )
    binding.rdccameraHelpdialogHelpBullet2.background = bulletBackgroundDrawable
    binding.rdccameraHelpdialogHelpBullet2.setTextColor(
      ColorParser.getColorFromColorString(
        currentTheme.submitButtonTextColor
      )
    )
    binding.rdccameraHelpdialogHelpBullet3.background = bulletBackgroundDrawable
    binding.rdccameraHelpdialogHelpBullet3.setTextColor(
      ColorParser.getColorFromColorString(
        currentTheme.submitButtonTextColor
      )
    )
    binding.rdccameraHelpdialogHelpBullet4.background = bulletBackgroundDrawable
    binding.rdccameraHelpdialogHelpBullet4.setTextColor(
      ColorParser.getColorFromColorString(
        currentTheme.submitButtonTextColor
      )
    )
  }
}
