/*
 * Shows a captured check image so the user can either confirm it or retake it, then returns the
 * image to the caller. getIntent wraps the CapturedCheckImage in a nested bundle, and onCreate
 * unpacks it to build the presenter. The presenter shares this activity's coroutine context, so
 * its work runs on the main thread. After the buttons are themed and wired, onViewCreate asks the
 * presenter to load the preview, and the presenter calls back into loadPreviewImage. Either button
 * ends in finishViewWithResult, with the choice carried on the image itself.
 */
package com.q2.q2_mrdc_camera.checkconfirmation

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.appcompat.app.AppCompatActivity
import com.q2.q2_mrdc_camera.R
import com.q2.q2_mrdc_camera.databinding.ActivityCheckConfirmationBinding
import com.q2.q2_mrdc_camera.models.CapturedCheckImage
import com.q2.q2_ui_components.theme.Theme
import com.q2.q2_ui_components.utils.ColorParser
import com.q2.q2_ui_components.utils.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

class CheckConfirmationActivity : AppCompatActivity(),
                                  CheckConfirmationContract.View,
                                  CoroutineScope {

    companion object {
        const val TAG: String = "CheckConfirmation"
        /**
         * The same key writes the parcel in getIntent and reads it back in onCreate, so the two
         * must stay identical.
         */
        private const val CHECK_CONFIRMATION_IMAGE: String = "com.q2.q2_mrdc_camera.checkconfirmationactivity.check_confirmation_image"

        fun getIntent(context: Context?,
                      capturedImaged: CapturedCheckImage): Intent {
            return Intent(context, CheckConfirmationActivity::class.java).also { intent ->
                val bundle = Bundle()
                bundle.putParcelable(CHECK_CONFIRMATION_IMAGE, capturedImaged)
                // The image sits inside a nested Bundle under "bundle", not directly on the
                // intent, and onCreate reads it through getBundleExtra("bundle").
                intent.putExtra("bundle", bundle)
            }
        }
    }

    private lateinit var binding: ActivityCheckConfirmationBinding
    private lateinit var presenter: CheckConfirmationContract.Presenter
    /**
     * A Job joined with Dispatchers.Main: the presenter launches into this context, so its
     * callbacks to the view run on the main thread.
     */
    override val coroutineContext: CoroutineContext = Job() + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "CheckConfirmationActivity::onCreate")

        Strings.getLanguageAndApply(this)
        binding = ActivityCheckConfirmationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The !! throws NullPointerException when either the bundle or the parcel is missing, so
        // start this activity only through getIntent.
        val capturedImage: CapturedCheckImage = intent.getBundleExtra("bundle")?.getParcelable(CHECK_CONFIRMATION_IMAGE)!!

        // The presenter has to exist before the click listeners are attached and before
        // onViewCreate is called, because both use it.
        presenter = CheckConfirmationPresenter(this, capturedImage, coroutineContext)

        themeViews()

        binding.rdccameraCheckconfirmConfirmButton.setOnClickListener(clickListener)
        binding.rdccameraCheckconfirmRetakeButton.setOnClickListener(clickListener)

        // This only starts an asynchronous read, and the decoded preview arrives later through
        // loadPreviewImage.
        presenter.onViewCreate()

        binding.rdccameraCheckconfirmConfirmButton.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)

    }

    /**
     * One listener serves both buttons and sends each tap to the presenter by view id; any other
     * id is ignored.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.rdccamera_checkconfirm_confirm_button -> {
                presenter.onImageConfirmed()
            }
            R.id.rdccamera_checkconfirm_retake_button -> {
                presenter.onRetakeImage()
            }
        }
    }

    private fun themeViews() {
        val colors = Theme.getThemeColors(this)
        Theme.themeNormalButton(this, colors, binding.rdccameraCheckconfirmRetakeButton)
        binding.rdccameraCheckconfirmRetakeButton.setTextColor(ColorParser.getColorFromColorString(colors.buttonTextColor))

        Theme.themeSubmitButton(this, colors, binding.rdccameraCheckconfirmConfirmButton)
        binding.rdccameraCheckconfirmConfirmButton.setTextColor(ColorParser.getColorFromColorString(colors.submitButtonTextColor))
    }

    /**
     * Confirm and retake both finish with RESULT_OK, so the caller tells them apart by the image's
     * isUserConfirmed flag, read under this result key rather than the input key.
     */
    override fun finishViewWithResult(capturedCheckImage: CapturedCheckImage) {
        val data = Intent().also { intent ->
            intent.putExtra("com.q2.q2_mrdc_camera.activity_result_captured_image", capturedCheckImage)
        }
        setResult(android.app.Activity.RESULT_OK, data)
        finish()
    }

    override fun loadPreviewImage(imageData: ByteArray) {
        // BitmapFactory returns null for bytes it cannot decode, which leaves the preview empty.
        val bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
        binding.rdccameraCheckconfirmPreviewImage.setImageBitmap(bitmap)

        // Focus is moved to the confirm button again once the image is shown, repeating the
        // request made in onCreate.
        binding.rdccameraCheckconfirmConfirmButton.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
    }
}
