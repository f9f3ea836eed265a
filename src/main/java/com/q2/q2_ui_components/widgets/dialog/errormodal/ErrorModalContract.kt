package com.q2.q2_ui_components.widgets.dialog.errormodal

import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Contract between the error modal and the presenter that sizes its window.
 */
interface ErrorModalContract {

    interface Presenter {
        /**
         * The window attributes for the modal on a screen of the given orientation and size.
         */
        fun getLayoutParams(
            current: WindowManager.LayoutParams,
            config: Configuration,
            metrics: DisplayMetrics
        ): WindowManager.LayoutParams
    }
}
