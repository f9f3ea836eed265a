/*
 * Displays an error dialog whose title and message come from its fragment arguments. Builder
 * stores both strings in a Bundle under private keys, and onCreateView reads them back, so they
 * survive the FragmentManager recreating the modal. On resume and on each configuration change,
 * the presenter recomputes the window attributes from the current configuration and the system
 * display metrics. Both buttons only dismiss the dialog.
 */
package com.q2.q2_ui_components.widgets.dialog.errormodal

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.q2.q2_ui_components.databinding.ModalErrorBinding
import com.q2.q2_ui_components.theme.Theme
import com.q2.q2_ui_components.utils.ColorParser
import com.q2.q2_ui_components.widgets.dialog.Q2BaseModal
import logging.LogHolder

/**
 * Made through Builder, which always attaches the arguments. The constructor stays public because
 * the FragmentManager recreates the modal with it.
 */
class ErrorModal : Q2BaseModal() {
    private var _binding: ModalErrorBinding? = null
    /**
     * The assertion throws if binding is read before onCreateView assigns _binding, so
     * setThemeOnView and any other reader must run after the view is inflated.
     */
    private val binding get() = _binding!!
    private val presenter: ErrorModalContract.Presenter = ErrorModalPresenter()

    data class Builder(
        private var title: String? = null,
        private var primaryMessage: String? = null
    ) {

        fun title(title: String): Builder {
            this.title = title
            return this
        }

        fun primaryMessage(message: String): Builder {
            this.primaryMessage = message
            return this
        }

        fun build(): ErrorModal {
            val errorModal = ErrorModal()
            val bundle = Bundle()
            // A title or message that was never set is stored as null, and onCreateView treats
            // null like blank, leaving the layout's default text.
            bundle.putString(BUNDLE_ARGS_TITLE, title)
            bundle.putString(BUNDLE_ARGS_PRIMARY_MESSAGE, primaryMessage)
            errorModal.arguments = bundle

            return errorModal
        }
    }

    companion object {
        private const val BUNDLE_ARGS_TITLE =
            "com.q2.q2_ui_components.widgets.dialog.error_modal.title"
        private const val BUNDLE_ARGS_PRIMARY_MESSAGE =
            "com.q2.q2_ui_components.widgets.dialog.error_modal.primary_message"
        const val TAG = "ErrorModal"
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Skipped when there is no dialog or window. The presenter receives the current attributes
        // and returns the ones to use, and assigning them to window.attributes applies the change.
        dialog?.window?.attributes?.also { attributes ->
            dialog?.window?.also { window ->
                window.attributes =
                    presenter.getLayoutParams(attributes, newConfig, Resources.getSystem().displayMetrics)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ModalErrorBinding.inflate(layoutInflater, container, false)
        val rootView = binding.root

        // A value such as "  " counts as blank and is ignored, so only non-blank strings replace
        // the layout's text.
        arguments?.let { bundle ->
            if (!bundle.getString(BUNDLE_ARGS_TITLE).isNullOrBlank()) {
                binding.errorModalTitleTextView.text = bundle.getString(BUNDLE_ARGS_TITLE)
            }
            if (!bundle.getString(BUNDLE_ARGS_PRIMARY_MESSAGE).isNullOrBlank()) {
                binding.errorModalMessageBody.text = bundle.getString(BUNDLE_ARGS_PRIMARY_MESSAGE)
            }
        }

        binding.errorModalCloseButton.setOnClickListener {
            dismiss()
        }

        binding.errorModalPrimaryButton.setOnClickListener {
            dismiss()
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Same recomputation as onConfigurationChanged, but with resources.configuration, so the
        // layout also fits the first time the dialog is shown.
        dialog?.window?.attributes?.also { attributes ->
            dialog?.window?.also { window ->
                window.attributes =
                    presenter.getLayoutParams(attributes, resources.configuration, Resources.getSystem().displayMetrics)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogHolder.logger.tag(TAG).log("showing Error Modal")
    }

    override fun setThemeOnView() {
        val colors = Theme.getThemeColors(requireContext())
        // The text color is set before themeSubmitButton runs, so if that call also sets a text
        // color, its value is the one that stays.
        binding.errorModalPrimaryButton.setTextColor(ColorParser.getColorFromColorString(colors.submitButtonTextColor))
        Theme.themeSubmitButton(requireContext(), colors, binding.errorModalPrimaryButton)
    }
}
