package com.q2.q2_ui_components.widgets.dialog.errormodal

import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Sizes the modal's window: most of the screen's width in portrait, a narrower share in
 * landscape, and as tall as its content.
 */
class ErrorModalPresenter : ErrorModalContract.Presenter {

    override fun getLayoutParams(
        current: WindowManager.LayoutParams,
        config: Configuration,
        metrics: DisplayMetrics
    ): WindowManager.LayoutParams {
        val share = if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) LANDSCAPE_WIDTH else PORTRAIT_WIDTH
        // Width is truncated to whole pixels: a 1081-pixel portrait screen gives 972, a 2401-pixel
        // landscape one 1440.
        current.width = (metrics.widthPixels * share).toInt()
        current.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The passed params are changed in place and returned.
        return current
    }

    companion object {
        private const val PORTRAIT_WIDTH = 0.9f
        private const val LANDSCAPE_WIDTH = 0.6f
    }
}
