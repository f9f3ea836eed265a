/*
 * Shows the result of a mobile check deposit in a full-screen dialog, using the submission state
 * held by the shared MrdcValidator singleton. newInstance stores the closed listener in a static
 * field and puts the accounts-unavailable flag in the arguments. onCreate reads that flag and
 * fetches the validator. onCreateView binds the views, picks the error, warning or success panel
 * in setViewState, themes the buttons and registers on the event bus. Button clicks and bus events
 * then reset the validator, resubmit, navigate home or dismiss, and onDestroyView undoes the
 * binding and the registration.
 */
package com.q2.app.core.mrdc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.ybq.android.spinkit.SpinKitView;
import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.BackButtonPressedEvent;
import com.q2.app.core.events.core.ThemeRefreshEvent;
import com.q2.app.core.events.mrdc.ProceedWithDepositEvent;
import com.q2.app.core.events.nav.CloseSubViewEvent;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.ui.Q2DialogFragment;
import com.q2.app.core.utils.Errors;
import com.q2.app.core.utils.SystemUtils;
import com.q2.q2_ui_components.widgets.Q2Button;
import com.q2.app.core.views.Q2TextView;
import com.q2.app.ws.models.RdcAdapterResponseEntity;
import com.q2.app.ws.models.RdcAdapterResponseValidationFieldEntity;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;

import org.greenrobot.eventbus.Subscribe;

import java.text.NumberFormat;
import java.util.ArrayList;

public class DepositResultsFragment
		extends Q2DialogFragment {
	private static final String TAG = "DepositResultsFragment";
	private static final String BUNDLE_ARGS_IS_ACCOUNTS_UNAVAILABLE = "com.q2.app.core.mrdc.DepositResultsFragment.isAccountsUnavailable";
	/**
	 * Static, so every instance shares the listener last passed to newInstance. reset and the
	 * back-button event call it directly, so newInstance must have run before either of them.
	 */
	private static DepositResultsFragmentClosedListener mDialogFragmentDismissedListener;
	private Unbinder mUnbinder;
	/**
	 * Assigned in onCreate; supplies the stored back event, the account and the amount that the
	 * panels display.
	 */
	MrdcValidator mrdcValidator;
	private boolean isAccountsUnavailable = false;
	/**
	 * Decoded submission response set by setViewState; getResponseMessage and proceedClicked both
	 * read it.
	 */
	private RdcAdapterResponseEntity response;
	@BindView(R.id.errorArea)
	LinearLayout errorArea;
	@BindView(R.id.errorText1)
	Q2TextView errorText1;
	@BindView(R.id.errorText2)
	Q2TextView errorText2;
	@BindView(R.id.errorText3)
	Q2TextView errorText3;
	@BindView(R.id.errorTextContainer1)
	LinearLayout errorTextContainer1;
	@BindView(R.id.errorTextContainer2)
	LinearLayout errorTextContainer2;
	@BindView(R.id.errorTextContainer3)
	LinearLayout errorTextContainer3;
	@BindView(R.id.errorTextFromFi)
	Q2TextView errorSubTitle;
	@BindView(R.id.rdcErrorTitle)
	Q2TextView errorTitle;

	@BindView(R.id.successArea)
	LinearLayout successArea;
	@BindView(R.id.accountText)
	Q2TextView accountText;
	@BindView(R.id.amountText)
	Q2TextView amountText;
	@BindView(R.id.successTextFromFi)
	Q2TextView vendorText;

	@BindView(R.id.warningArea)
	LinearLayout warningArea;
	@BindView(R.id.warnText1)
	Q2TextView warnText1;
	@BindView(R.id.warnText2)
	Q2TextView warnText2;
	@BindView(R.id.warnText3)
	Q2TextView warnText3;
	@BindView(R.id.warnTextContainer1)
	LinearLayout warnTextContainer1;
	@BindView(R.id.warnTextContainer2)
	LinearLayout warnTextContainer2;
	@BindView(R.id.warnTextContainer3)
	LinearLayout warnTextContainer3;
	@BindView(R.id.depositProcessing)
	Q2TextView depositProcessing;

	@BindView(R.id.proceedSpinner)
	SpinKitView proceedSpinner;

	@BindView(R.id.errorCloseButton)
	Q2Button errorCloseButton;
	@BindView(R.id.proceedButton)
	Q2Button proceedButton;
	@BindView(R.id.backButton)
	Q2Button backButton;
	@BindView(R.id.makeAnotherButton)
	Q2Button makeAnotherButton;
	@BindView(R.id.returnAccountsButton)
	Q2Button returnAccountsButton;
	@BindView(R.id.errorReturnToAccountsButton)
	Q2Button errorReturnToAccountsButton;

	public interface DepositResultsFragmentClosedListener {
		void onDepositFragmentReset();

		void onDepositResultsFragmentClosed();

		void onMakeAnotherDeposit();
	}

	public DepositResultsFragment() {}

	@Override
	protected String setDialogFragmentTAG() {
		return TAG;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if (mrdcValidator.getBackEvent() != null) {
						if (mrdcValidator.getBackEvent()
								.getResponse().errorReturnCode >= 0) {
							resetFragment(DepositResultsFragment.this);
						}
					}
				}
				return false;
			}
		});
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mrdc_error, container, false);
		mUnbinder = ButterKnife.bind(this, v);
		// requestFeature only works before the window's content is set. A missing dialog or window
		// throws NullPointerException, which is logged and sent to Bugsnag, and the view is still
		// built.
		try {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		} catch (NullPointerException npe) {
			Log.d(TAG, "Exception requesting no title feature: " + npe.getMessage());
			com.bugsnag.android.Bugsnag.notify(npe);
		}

		// Needs the views bound above and the validator fetched in onCreate; bus registration
		// comes afterwards, so events reach this instance only while its view exists.
		setViewState();

		// call setThemeOnView onyl after view has bee set in setViewState().
		setThemeOnView();
		ObserverBus.getInstance().registerToDefault(this);

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mUnbinder.unbind();
		ObserverBus.getInstance().unregisterFromDefault(this);
	}

	@Override
	public void onResume() {
		// Stretches the dialog window to fill the screen in both directions before the normal
		// resume runs.
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(params);
		super.onResume();
	}

	@Override
	public void dismiss() {
		// Does nothing once the fragment has no FragmentManager, so a late event or a second click
		// after detaching closes nothing.
		if (getFragmentManager() != null) {
			super.dismiss();
		}
	}

	/**
	 * Clears the validator first, so the listener callbacks that follow see a fresh state;
	 * onDepositFragmentReset is called before onMakeAnotherDeposit.
	 */
	private void reset() {
		mrdcValidator.resetValidatorInstance();
		mrdcValidator.setPostSubmitState(false);
		mDialogFragmentDismissedListener.onDepositFragmentReset();
		mDialogFragmentDismissedListener.onMakeAnotherDeposit();
	}

	/**
	 * HTTP status 2xx, or a null response, shows success whatever the counts are. For non-2xx:
	 * errorReturnCode -1 with warnCount 0 shows errors; -1 with warnCount 2 and fatalCount 0 shows
	 * warnings; 0 with every count 0 shows success. Any exception, such as a missing back event,
	 * shows errors.
	 */
	private void setViewState() {
		if (isAccountsUnavailable) {
			showBlockMRDCView();
		} else {
			try {
				response = mrdcValidator.decodeSubmissionResponse(
						mrdcValidator.getBackEvent().getResponse());
				if (mrdcValidator.getBackEvent().getResponse() != null &&
						(mrdcValidator.getSubmissionResponseHttpStatusCode() < 200 ||
						 mrdcValidator.getSubmissionResponseHttpStatusCode() >= 300)) {
					int errorCode = mrdcValidator.getBackEvent().getResponse().errorReturnCode;
					boolean errorCodeIndicatesError = (errorCode < 0 && response.warnCount == 0);
					if (errorCodeIndicatesError || response.fatalCount > 0) {
						showErrors();
					} else {
						if (response.warnCount > 0) {
							showWarnings();
						} else {
							showSuccess();
						}
					}
				} else {
					showSuccess();
				}
			} catch (Exception e) {
				Log.d(TAG, "Exception decoding back event submission response: " + e.getMessage());
				com.bugsnag.android.Bugsnag.notify(e);
				showErrors();
			}
		}
	}

	private void showBlockMRDCView() {
		errorArea.setVisibility(View.VISIBLE);
		errorCloseButton.setVisibility(View.GONE);
		errorReturnToAccountsButton.setVisibility(View.VISIBLE);
		errorTitle.setText(R.string._t_rdc_view_rdcAccountsFailedView_title);
		errorSubTitle.setText(R.string._t_rdc_view_rdcAccountsFailedView_message);
	}

	/**
	 * Returns the message of the position-th validation field (counting from 1) whose isFatal
	 * matches the argument. It returns "" when there is no such field or no response. Example:
	 * fields [warn A, fatal B, warn C] with fatal=false and position 2 give C.
	 */
	private String getResponseMessage(Boolean fatal, int position) {
		String message = "";

		if (response != null && response.validationFields != null) {
			int count = 0;
			for (RdcAdapterResponseValidationFieldEntity v : response.validationFields) {
				if (v.isFatal == fatal) {
					count += 1;
					if (count == position) {
						message = v.msg;
						break;
					}
				}
			}
		}

		return message;
	}

	/**
	 * Gathers the first three messages of one kind and turns any repeat into "", so a duplicate
	 * takes up no row. Example: "X", "X", none gives ["X", "", ""]: row 1 shows X, rows 2 and 3
	 * are hidden.
	 */
	private void setMessages(boolean isFatal) {
		ArrayList<String> msgList = new ArrayList<>();
		String message;

		for (int i = 1; i <= 3; i++) {
			message = getResponseMessage(isFatal, i);
			if (msgList.contains(message)) {
				msgList.add("");
			} else {
				msgList.add(message);
			}
		}

		// The row follows the slot index: indexOf would map every "" to the first empty slot.
		for (int i = 0; i < msgList.size(); i++) {
			String msg = msgList.get(i);
			int position = i + 1;
			if (msg.equals("")) {
				hideMessage(isFatal, position);
			} else {
				showMessage(isFatal, msg, position);
			}
		}
	}

	/**
	 * Sends a message to the error rows or the warning rows by kind; position 1 to 3 selects the
	 * row.
	 */
	private void showMessage(boolean isFatal, String msg, int position) {
		if (isFatal) {
			showErrorMessage(msg, position);
		} else {
			showWarningMessage(msg, position);
		}
	}

	private void hideMessage(boolean isFatal, int position) {
		if (isFatal) {
			hideErrorMessage(position);
		} else {
			hideWarningMessage(position);
		}
	}

	/**
	 * When a fatal validation message exists, every fatal row is filled through setMessages.
	 * Otherwise one message goes in row 1, taken in this order: the response's endUserMessage,
	 * then the text Errors maps to errorReturnCode, then the generic deposit error string. Rows 2
	 * and 3 are left as they are in that case.
	 */
	private void showErrors() {
		errorArea.setVisibility(View.VISIBLE);
		warningArea.setVisibility(View.GONE);
		successArea.setVisibility(View.GONE);

		String msg = getResponseMessage(true, 1);
		if (!msg.equals("")) {
			setMessages(true);
		} else {
			if (mrdcValidator.getBackEvent().getResponse() != null) {
				msg = mrdcValidator.getBackEvent().getResponse().endUserMessage;
				if (msg == null || msg.equals("")) {
					msg = Errors.getByCode(mrdcValidator.getBackEvent()
							.getResponse().errorReturnCode);
				}
			}

			if (msg == null || msg.equals("")) {
				msg = getString(R.string._t_mob_rdc_deposit_generic_error);
			}

			showErrorMessage(msg, 1);
		}
	}

	/**
	 * Positions outside 1 to 3 are ignored here and in the other show and hide helpers.
	 */
	private void hideErrorMessage(int position) {
		if (position == 1) {
			errorTextContainer1.setVisibility(View.GONE);
		} else if (position == 2) {
			errorTextContainer2.setVisibility(View.GONE);
		} else if (position == 3) {
			errorTextContainer3.setVisibility(View.GONE);
		}
	}

	private void showErrorMessage(String msg, int position) {
		if (position == 1) {
			errorText1.setText(msg);
			errorTextContainer1.setVisibility(View.VISIBLE);
		} else if (position == 2) {
			errorText2.setText(msg);
			errorTextContainer2.setVisibility(View.VISIBLE);
		} else if (position == 3) {
			errorText3.setText(msg);
			errorTextContainer3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike setMessages, repeated warning texts are not filtered out, so the same text can appear
	 * in more than one row.
	 */
	private void showWarnings() {
		errorArea.setVisibility(View.GONE);
		warningArea.setVisibility(View.VISIBLE);
		successArea.setVisibility(View.GONE);

		for (int i = 1; i <= 3; i++) {
			String msg = getResponseMessage(false, i);
			if (msg.equals("")) {
				hideWarningMessage(i);
			} else {
				showWarningMessage(msg, i);
			}
		}
	}

	private void hideWarningMessage(int position) {
		if (position == 1) {
			warnTextContainer1.setVisibility(View.GONE);
		} else if (position == 2) {
			warnTextContainer2.setVisibility(View.GONE);
		} else if (position == 3) {
			warnTextContainer3.setVisibility(View.GONE);
		}
	}

	private void showWarningMessage(String msg, int position) {
		if (position == 1) {
			warnText1.setText(msg);
			warnTextContainer1.setVisibility(View.VISIBLE);
		} else if (position == 2) {
			warnText2.setText(msg);
			warnTextContainer2.setVisibility(View.VISIBLE);
		} else if (position == 3) {
			warnText3.setText(msg);
			warnTextContainer3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The account label and number go on two lines. The amount is formatted as currency for the
	 * device's default locale. Accessibility focus then moves to the processing text so a screen
	 * reader reads it first.
	 */
	private void showSuccess() {
		errorArea.setVisibility(View.GONE);
		warningArea.setVisibility(View.GONE);
		successArea.setVisibility(View.VISIBLE);

		String output = mrdcValidator.getAccount().accountText + "\n"
						+ mrdcValidator.getAccount().accountNumber;
		accountText.setText(output);

		NumberFormat formatter = NumberFormat.getCurrencyInstance();
		output = formatter.format(mrdcValidator.getAmount());
		amountText.setText(output);

		depositProcessing.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
	}

	/**
	 * Static entry point to the private reset, used by the dialog's key listener.
	 */
	static void resetFragment(DepositResultsFragment f) {
		f.reset();
	}

	/**
	 * The flag goes into the arguments because it must survive re-creation of the fragment; the
	 * listener cannot go into a Bundle, so it is kept in the static field.
	 */
	static DepositResultsFragment newInstance(
			DepositResultsFragmentClosedListener listener,
			boolean isAccountsUnavailable) {
		DepositResultsFragment fragment = new DepositResultsFragment();
		mDialogFragmentDismissedListener = listener;
		Bundle arg = new Bundle();
		arg.putBoolean(BUNDLE_ARGS_IS_ACCOUNTS_UNAVAILABLE, isAccountsUnavailable);
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Defaults to false, so without arguments the normal result panels are used.
			isAccountsUnavailable = bundle.getBoolean(BUNDLE_ARGS_IS_ACCOUNTS_UNAVAILABLE, false);
		}
		mrdcValidator = MrdcValidator.getInstance();
	}

	/**
	 * Receives the outcome of a resubmission and switches to the success or error panel. After
	 * proceedClicked, this is where the spinner's result arrives.
	 */
	@Subscribe
	public void proceedWithErrorsFinished(final ProceedWithDepositEvent proceedWithDepositEvent) {
		if (proceedWithDepositEvent.depositWasSuccessful()) {
			showSuccess();
		} else {
			showErrors();
		}
	}

	@Subscribe
	public void handleThemeRefresh(final ThemeRefreshEvent event) {
		// The event may be delivered off the main thread, and view changes must run on the UI
		// thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setThemeOnView();
			}
		});
	}

	@Subscribe
	public void OnBackButtonPressedEvent(BackButtonPressedEvent event) {
		// Marks the validator as post-submit and tells the listener before the dialog closes.
		mrdcValidator.setPostSubmitState(true);
		mDialogFragmentDismissedListener.onDepositResultsFragmentClosed();
		dismiss();
	}

	@OnClick(R.id.errorCloseButton)
	public void errorCloseClicked() {
		dismiss();
	}

	@OnClick(R.id.proceedButton)
	public void proceedClicked() {
		// Blanks the button label and shows the spinner while the validator resubmits. The
		// resubmission uses the front and back vendor ids from the decoded response, so response
		// must be set.
		proceedButton.setText("");
		proceedSpinner.setVisibility(View.VISIBLE);

		mrdcValidator.proceedWithErrors(response.vendorIdFront, response.vendorIdBack);
		mrdcValidator.setPostSubmitState(false);
	}

	@OnClick(R.id.backButton)
	public void backClicked() {
		dismiss();
	}

	@OnClick(R.id.makeAnotherButton)
	public void makeAnotherClicked() {
		// Reset runs before dismiss so the listener callbacks happen while the dialog is still
		// attached.
		reset();
		dismiss();
	}

	/**
	 * Clears the cached account list so it is loaded again, and requires the host activity to be
	 * MainActivity. It then closes the sub-view through the bus before dismissing.
	 */
	@OnClick({R.id.returnAccountsButton, R.id.errorReturnToAccountsButton})
	public void returnToAccounts() {
		mrdcValidator.setAccountList(null);
		((MainActivity) getActivity()).navigateHome();
		ObserverBus.getInstance().postToDefault(new CloseSubViewEvent(true, 3));
		dismiss();
	}

	/**
	 * Close, proceed, make-another and error-return buttons use the submit style; back and
	 * return-to-accounts use the negative style. requireContext means the fragment must be
	 * attached, and each button's text colour comes from the theme's colour strings.
	 */
	public void setThemeOnView() {
		AppColors colors = Theme.getThemeColors(requireContext());
		Theme.themeSubmitButton(requireContext(), colors, errorCloseButton);
		errorCloseButton.setTextColor(SystemUtils.getColorFromColorString(colors.submitButtonTextColor));
		Theme.themeSubmitButton(requireContext(), colors, proceedButton);
		proceedButton.setTextColor(SystemUtils.getColorFromColorString(colors.submitButtonTextColor));
		Theme.themeNegativeButton(requireContext(), colors, backButton);
		backButton.setTextColor(SystemUtils.getColorFromColorString(colors.negativeButtonTextColor));
		Theme.themeSubmitButton(requireContext(), colors, makeAnotherButton);
		makeAnotherButton.setTextColor(SystemUtils.getColorFromColorString(colors.submitButtonTextColor));
		Theme.themeNegativeButton(requireContext(), colors, returnAccountsButton);
		returnAccountsButton.setTextColor(SystemUtils.getColorFromColorString(colors.negativeButtonTextColor));
		Theme.themeSubmitButton(requireContext(), colors, errorReturnToAccountsButton);
		errorReturnToAccountsButton.setTextColor(SystemUtils.getColorFromColorString(colors.submitButtonTextColor));
	}
}
