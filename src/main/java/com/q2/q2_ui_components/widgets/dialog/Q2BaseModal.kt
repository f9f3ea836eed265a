package com.q2.q2_ui_components.widgets.dialog

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment

/**
 * Base of the app's modals: once a subclass has created its view, the current theme is applied
 * to it through setThemeOnView.
 */
abstract class Q2BaseModal : DialogFragment() {

    abstract fun setThemeOnView()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super, once the subclass's view exists, so setThemeOnView can style its
        // views.
        setThemeOnView()
    }
}
