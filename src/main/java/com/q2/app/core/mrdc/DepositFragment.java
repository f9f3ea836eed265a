/*
 * Drives the mobile check-deposit screen: the user picks an account, types an amount, captures
 * front and back check images through the camera module, and submits. Nearly all deposit state
 * lives in the shared MrdcValidator singleton, so the view can be rebuilt from it in onCreateView
 * and the singleton is reset only in onDestroy. Accounts and configuration come from an RDC info
 * web call that is retried every three seconds until it succeeds or the config reports an invalid
 * user. Event-bus subscriptions receive captured images, account choices, processing results and
 * theme changes, and each of these re-runs validateDepositAbility to enable or disable the front
 * tile, the back tile and the submit button in order.
 */
package com.q2.app.core.mrdc;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.ClearFocusEvent;
import com.q2.app.core.events.core.RunJavascriptEvent;
import com.q2.app.core.events.core.ShowLoadingEvent;
import com.q2.app.core.events.core.ThemeRefreshEvent;
import com.q2.app.core.events.mrdc.AccountSelectedEvent;
import com.q2.app.core.events.mrdc.AccountsLoadedEvent;
import com.q2.app.core.events.mrdc.ImageProcessingResultEvent;
import com.q2.app.core.events.mrdc.RDCCheckImagesReceivedEvent;
import com.q2.app.core.modules.MobModuleStore;
import com.q2.app.core.modules.ModuleTypes;
import com.q2.app.core.mrdc.usecases.CreateRDCBase64DataUseCase;
import com.q2.app.core.mrdc.usecases.ReadSubmissionFilesUseCase;
import com.q2.app.core.transformations.RoundedTransformation;
import com.q2.app.core.ui.Q2Fragment;
import com.q2.app.core.utils.Permissions;
import com.q2.app.core.utils.Strings;
import com.q2.app.core.utils.SystemUtils;
import com.q2.q2_ui_components.widgets.Q2Button;
import com.q2.app.core.views.Q2EditText;
import com.q2.app.core.views.Q2TextView;
import com.q2.app.ws.ServiceBuilder;
import com.q2.app.ws.ServiceCalls;
import com.q2.app.ws.models.RdcAccountEntity;
import com.q2.app.ws.models.RdcConfigurationEntity;
import com.q2.app.ws.models.RdcInfoResponseEntity;
import com.q2.app.ws.models.RdcNewPostResponseConfigurationEntity;
import com.q2.app.ws.models.RdcValidationFieldsEntity;
import com.q2.module_interfaces.ImageCapture;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;
import com.q2.q2_ui_components.widgets.dialog.errormodal.ErrorModal;
import com.q2.q2_utils.threading.UseCase;
import com.q2.q2_utils.threading.UseCaseHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DepositFragment extends Q2Fragment implements DepositResultsFragment.DepositResultsFragmentClosedListener {
    /**
     * Created in onCreate on the main thread, so every delayed task posted here runs on the UI
     * thread; onPause clears all its pending callbacks.
     */
    private Handler depositeFragmentHandler;
    private RdcAccountEntity selectedAccount;
    /**
     * Results dialog last shown by showRDCResultsFragment; it is replaced each time a new one is
     * shown.
     */
    DialogFragment resultsFragment = null;
    MrdcValidator mrdcValidator;

    private Unbinder mUnbinder;
    private NumberFormat usDollarNumberFormat;
    /**
     * The two "Selected" flags record whether a preview image is shown for each side and drive the
     * enabling rules in validateDepositAbility. rdcCallIsCanceled makes a late account response a
     * no-op after onPause, and the two permission flags defer the accounts-unavailable dialog
     * while the camera permission prompt is up.
     */
    private boolean frontCheckSelected = false, backCheckSelected = false,
            rdcCallIsCanceled, isChangingAccountSelection = false,
            isPermissionsDialogDisplayed = false,
            isAccountsUnavailableMsgDelayedForPermissions = false;
    /**
     * Counts amount edits that skipped validation; while it is 0 after a submission amount error,
     * the first edit leaves the server's error in place.
     */
    private int showAmountErrorIndex = 0;
    /**
     * Kept so onPause can cancel an in-flight account request.
     */
    private Call<RdcInfoResponseEntity> getRdcInfoCall;

    private static final String TAG = "DepositFragment";
    private static final String FRONT_TYPE = "front";
    private static final String BACK_TYPE = "back";
    private static final String AMOUNT = "amount";
    /**
     * Alpha applied to tiles and the submit button while they are not clickable.
     */
    private static final float DISABLED_ALPHA = 0.4f;

    @BindView(R.id.amountErrorIcon) ImageView amountErrorIcon;
    @BindView(R.id.mrdc_amount_error_message_container) RelativeLayout amountErrorMessageDrawer;
    @BindView(R.id.mrdc_amount_error_message_text) Q2TextView amountErrorMessageText;
    @BindView(R.id.amountSelectionText) Q2EditText amountSelectionText;
    @BindView(R.id.front_image_error_highlight) View frontImageErrorHighlight;
    @BindView(R.id.back_image_error_highlight) View backImageErrorHighlight;
    @BindView(R.id.front_image_error_icon) ImageView frontImageErrorIcon;
    @BindView(R.id.back_image_error_icon) ImageView backImageErrorIcon;
    @BindView(R.id.amount_textView) Q2TextView amountText;
    @BindView(R.id.deposit_amount_limit) Q2TextView depositAmountLimit;
    @BindView(R.id.selectedAccountBalanceTextView) Q2TextView selectedAccountBalance;
    @BindView(R.id.deposit_count_limit) Q2TextView depositCountLimit;
    @BindView(R.id.deposit_item_limit) Q2TextView depositItemLimit;
    @BindView(R.id.depositTo_textView) Q2TextView depositToText;
    @BindView(R.id.accountSelectionText) Q2TextView accountSelectionText;
    @BindView(R.id.caretDownImage) ImageView caretDownImage;
    @BindView(R.id.submitButton) Q2Button submitButton;
    @BindView(R.id.frontCheckImage) ImageView frontCheckImage;
    @BindView(R.id.backCheckImage) ImageView backCheckImage;
    @BindView(R.id.frontCheck) LinearLayout frontCheck;
    @BindView(R.id.backCheck) LinearLayout backCheck;
    @BindView(R.id.loading) LinearLayout loadingArea;
    @BindView(R.id.submitSpinner) SpinKitView submitSpinner;
    @BindView(R.id.tipArea) RelativeLayout tipArea;
    @BindView(R.id.tipText) Q2TextView tipText;
    @BindView(R.id.tipCloser) Q2TextView tipCloser;

    //layouts
    @BindView(R.id.mainArea) RelativeLayout mainArea;
    @BindView(R.id.accountSelection) RelativeLayout accountSelectionContainer;
    @BindView(R.id.accountDisplayTextContainer) RelativeLayout accountSelectionTextContainer;
    @BindView(R.id.mrdc_amount_input) RelativeLayout mrdcAmountInout;

    /**
     * Camera permission check; the front and back tiles do nothing when it returns false.
     */
    private boolean hasPermissions() {
        return ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Permissions permissions = new Permissions(getActivity());
        // The callback runs when the prompt is actually shown, which lets onPause and
        // showAccountsUnavailableDialog tell a permission-prompt pause apart from a real one.
        permissions.requestPermissions(this,
                new Permissions.PermissionsRequest() {
                    @Override
                    public void onPermissionsRequested() {
                        isPermissionsDialogDisplayed = true;
                    }
                },
                Manifest.permission.CAMERA);
        depositeFragmentHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound and the fragment joins the event bus before any state is restored,
        // because restoring calls setAccount and showImageOnScreen, which touch bound views.
        View ret = layoutInflater.inflate(R.layout.fragment_mrdc_deposit, container, false);
        mUnbinder = ButterKnife.bind(this, ret);
        ObserverBus.getInstance().registerToDefault(this);

        mrdcValidator = MrdcValidator.getInstance();
        // The amount field always formats as US dollars, for example 1234.5 becomes "$1,234.50".
        usDollarNumberFormat = NumberFormat.getCurrencyInstance(new Locale("en", "US"));

        setupAmountField();

        // Restores an amount kept in the validator from an earlier view of this screen and puts
        // the cursor at the end of the formatted text.
        if (mrdcValidator.getAmount() != 0) {
            String currency = usDollarNumberFormat.format(mrdcValidator.getAmount());
            amountSelectionText.setText(currency);
            amountSelectionText.setSelection(currency.length());
        }

        // Runs after layout so the widths read in setAccountSelectionTextWidth reflect the new
        // account text and balance; the flag limits the resize to layouts that follow setAccount.
        selectedAccountBalance.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isChangingAccountSelection) {
                    setAccountSelectionTextWidth();
                    isChangingAccountSelection = false;
                }
            }
        });

        // Tracks which view gets accessibility focus; later assignments win, so the back tile
        // beats the front tile, which beats the account selector.
        View viewToSelect = null;
        // A null list means accounts were never loaded, so the request starts and the loading area
        // stays up; otherwise limits and the chosen account are restored at once.
        if (mrdcValidator.getAccountList() == null) {
            loadAccounts();
        } else {
            showLimits();
            for (int i = 0; i < mrdcValidator.getAccountList().size(); i++) {
                // The stored account is matched by display text, ignoring case. If several
                // accounts match, the last one wins. Nothing is restored while no account has been
                // chosen.
                if (mrdcValidator.getAccount() != null && mrdcValidator.getAccountList().get(i).display.equalsIgnoreCase(mrdcValidator.getAccount().display)) {
                    setAccount(mrdcValidator.getAccountList().get(i));
                }
            }

            loadingArea.setVisibility(View.GONE);
            viewToSelect = accountSelectionContainer;
        }

        // Previously captured images are redrawn from their preview files, which also sets the
        // matching Selected flags before validateDepositAbility runs.
        if (mrdcValidator.getFrontEvent() != null) {
            showImageOnScreen(mrdcValidator.getFrontEvent().getType(),
                    mrdcValidator.getFrontEvent().getPreviewFile());
            viewToSelect = frontCheck;
        }

        if (mrdcValidator.getBackEvent() != null) {
            showImageOnScreen(mrdcValidator.getBackEvent().getType(),
                    mrdcValidator.getBackEvent().getPreviewFile());
            viewToSelect = backCheck;
        }
        if (viewToSelect != null) {
            selectElementAfterDelayForAccessibility(viewToSelect);
        }
        // Must follow the restores above, since it reads selectedAccount and both Selected flags
        // to set tile and button states.
        validateDepositAbility();

        // In multi-step mode a stored front result is replayed through handleSubmission, which
        // hides the loading overlay and runs the cache-clearing script; a front-type event opens
        // no results dialog.
        if (mrdcValidator.getConfig() != null) {
            if (mrdcValidator.getConfig().MultiStep) {
                if (mrdcValidator.getFrontEvent() != null) {
                    handleSubmission(mrdcValidator.getFrontEvent());
                }
            }
        }

        // Re-applies field errors from the last submission response, if any, after the images have
        // been redrawn, because showImageOnScreen hides the image errors.
        determineErrorsToShow();

        selectedAccountBalance.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isChangingAccountSelection) {
                    setAccountSelectionTextWidth();
                    isChangingAccountSelection = false;
                }
            }
        });

        // The quick tip needs both a non-empty tip string and the validator's showing flag,
        // checked inside showQuickTip.
        if (!getString(R.string._t_qt_rdc).isEmpty()) {
            showQuickTip(getString(R.string._t_qt_rdc));
        }

        return ret;
    }

    /**
     * Caps the account name so it does not run under the balance and caret; for example a 600 px
     * container with a 150 px balance and a 40 px caret leaves 410 px for the name.
     */
    private void setAccountSelectionTextWidth() {
        int containerWidth = accountSelectionTextContainer.getWidth();
        int rightFixedWidth = selectedAccountBalance.getWidth() + caretDownImage.getWidth();

        accountSelectionText.setMaxWidth(containerWidth - rightFixedWidth);
    }

    /**
     * Fetches RDC info, stores the decoded configuration and, on success, the account list;
     * failures and unsuccessful responses schedule another attempt in three seconds unless the
     * config marks the user as not valid.
     */
    private void loadAccounts() {
        ServiceCalls serviceCalls = ServiceBuilder.getMainService().create(ServiceCalls.class);
        getRdcInfoCall = serviceCalls.getRdcInfo();

        getRdcInfoCall.enqueue(new Callback<RdcInfoResponseEntity>() {
            @Override
            public void onResponse(Call<RdcInfoResponseEntity> call, Response<RdcInfoResponseEntity> response) {
                // After onPause the result is dropped, so no views are touched and no retry is
                // scheduled.
                if (rdcCallIsCanceled || getRdcInfoCall.isCanceled()) {
                    return;
                }
                // Runs before the success check so that an error response's body can still supply
                // the configuration used just below.
                setConfig(response);

                // On an unsuccessful response, a config whose UserValid is false ends the retries
                // with the unavailable dialog; a missing config or a valid user retries.
                if (!response.isSuccessful() && (response.code() != 409 || response.code() != 410)) {
                    if (mrdcValidator.getConfig() != null && !mrdcValidator.getConfig().UserValid) {
                        showAccountsUnavailableDialog();
                    } else {
                        depositeFragmentHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadAccounts();
                            }
                        }, 3000);
                    }
                } else {
                    // A successful response with an empty or missing account list shows the
                    // no-accounts text and leaves the validator's list null.
                    if (response.body().data.form.accounts != null && response.body().data.form.accounts.size() >= 1) {
                        mrdcValidator.setAccountList((ArrayList<RdcAccountEntity>) response.body().data.form.accounts);
                        ObserverBus.getInstance().postToDefault(new AccountsLoadedEvent());
                        showLimits();
                        // A single account is chosen automatically by posting the same event the
                        // selection dialog would, so onAccountSelected does the work.
                        if (mrdcValidator.getAccountList() != null && mrdcValidator.getAccountList().size() == 1) {
                            ObserverBus.getInstance().postToDefault(new AccountSelectedEvent(mrdcValidator.getAccountList().get(0)));
                        }
                    } else {
                        accountSelectionText.setText(getText(R.string._t_mob_android_rdc_no_accounts_found));
                    }
                    if (loadingArea != null) {
                        loadingArea.setVisibility(View.GONE);
                    }

                    // Moves screen reader focus to the account selector once loading is over.
                    accountSelectionContainer.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                }
            }

            @Override
            public void onFailure(Call<RdcInfoResponseEntity> call, Throwable t) {
                t.printStackTrace();
                // Network failures retry on the same three-second delay; onPause removes the
                // pending retry.
                depositeFragmentHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAccounts();
                    }
                }, 3000);
            }
        });
    }

    /**
     * While the permission prompt is shown the dialog is only flagged, and
     * onRequestPermissionsResult shows it once the prompt closes.
     */
    private void showAccountsUnavailableDialog() {
        if (isPermissionsDialogDisplayed) {
            isAccountsUnavailableMsgDelayedForPermissions = true;
        } else {
            showRDCResultsFragment(true);
        }
    }

    /**
     * Stores the account both locally, where validateDepositAbility reads it, and in the
     * validator, where it survives view rebuilds.
     */
    private void setAccount(RdcAccountEntity accountEntity) {
        // Triggers the width adjustment on the next global layout pass.
        isChangingAccountSelection = true;
        selectedAccount = accountEntity;
        mrdcValidator.setAccount(accountEntity);
        // Display preference is accountText, then display, then an empty label; the balance falls
        // back to an empty label the same way.
        if (!accountEntity.accountText.isEmpty()) {
            accountSelectionText.setText(accountEntity.accountText);
        } else if (!accountEntity.display.isEmpty()) {
            accountSelectionText.setText(accountEntity.display);
        } else {
            accountSelectionText.setText("");
        }
        if (!accountEntity.balanceValue.isEmpty()) {
            selectedAccountBalance.setText(accountEntity.balanceValue);
        } else {
            selectedAccountBalance.setText("");
        }
    }

    /**
     * Takes the response body, or parses the error body with Gson when there is none, or an empty
     * entity otherwise.
     */
    private void setConfig(Response<RdcInfoResponseEntity> response) {
        RdcInfoResponseEntity responseEntity;
        RdcConfigurationEntity rdcConfigEntity = null;

        if (response.body() != null) {
            responseEntity = response.body();
        } else if (response.errorBody() != null) {
            Gson gson = new Gson();
            responseEntity = gson.fromJson(response.errorBody().charStream(), RdcInfoResponseEntity.class);
        } else {
            responseEntity = new RdcInfoResponseEntity();
        }

        // The config field holds Base64-encoded JSON that is decoded and parsed; if any level is
        // missing, null is stored, which replaces any earlier config.
        if (responseEntity != null) {
            if (responseEntity.data != null) {
                if (responseEntity.data.form != null) {
                    if (responseEntity.data.form.config != null) {
                        String configString = responseEntity.data.form.config;
                        String configJson = Strings.decodeBase64String(configString);
                        Gson gson = new Gson();
                        rdcConfigEntity = gson.fromJson(configJson, RdcConfigurationEntity.class);
                    }
                }
            }
        }

        mrdcValidator.setConfig(rdcConfigEntity);
    }

    /**
     * Opens the account picker, first removing any fragment already tagged "dialog" so only one
     * picker exists.
     */
    @OnClick(R.id.accountSelection)
    void accountSelectorClicked() {
        clearAmountSelectionFocusAndHideKeyboard();
        // Create an instance of the dialog fragment and show it
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // With no loaded accounts the tap only hides the keyboard and updates the submission
        // state.
        if (mrdcValidator.getAccountList() != null && mrdcValidator.getAccountList().size() > 0) {
            DialogFragment newFragment = AccountSelectionDialogFragment.newInstance();
            newFragment.show(ft, "dialog");
        }

        // Touching any input after a submission moves the validator from its post-submit state to
        // the post-error-new state; the tiles and the amount watcher do the same.
        if (mrdcValidator.isPostSubmitState()) {
            mrdcValidator.setToPostErrorNewState();
        }
    }

    /**
     * Sets up the amount field as a cents-shifting currency input: every keystroke strips
     * formatting, reads the digits as cents and rewrites the field as formatted dollars.
     */
    protected void setupAmountField() {
        // Caps input at 19 characters; the watcher checks the same bound.
        amountSelectionText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        amountSelectionText.setText("$0.00");
        amountSelectionText.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote, so the watcher can ignore a change that matches it.
            String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips the text the watcher itself just wrote and skips an empty field.
                if (!s.toString().equals(current) && !s.toString().equals("") && (s.length() <= 19)) {
                    // Removed while rewriting the text so the setText below does not re-enter this
                    // method; it is re-added afterwards.
                    amountSelectionText.removeTextChangedListener(this);
                    // Strips whitespace, the currency symbol, "$", commas and periods, leaving
                    // only digits; for example "$12.345" becomes "12345", which parseCurrencyFrom
                    // turns into 123.45 and which is shown as "$123.45". A backspace on "$123.45"
                    // gives "$123.4", then "1234", then "$12.34".
                    String replaceable = String.format("[\\s%s$,.]", usDollarNumberFormat.getCurrency().getSymbol());
                    String cleanString = s.toString().replaceAll(replaceable, "");

                    mrdcValidator.setAmount(parseCurrencyFrom(cleanString));
                    // Right after a submission amount error, the first edit leaves that error
                    // showing and only bumps the counter; later edits validate normally.
                    if (shouldSkipAmountValidation()) {
                        showAmountErrorIndex++;
                    } else {
                        validateAmount(mrdcValidator.getAmount());
                    }

                    // The formatted text is stored before setText so the guard above recognises
                    // it.
                    current = usDollarNumberFormat.format(mrdcValidator.getAmount());

                    amountSelectionText.setText(current);
                    amountSelectionText.setSelection(current.length());
                    amountSelectionText.addTextChangedListener(this);
                    validateDepositAbility();
                }

                // Checked on every change, including the watcher's own rewrites.
                if (mrdcValidator.isPostSubmitState()) {
                    mrdcValidator.setToPostErrorNewState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // On focus, the cursor is moved to the end after 250 ms so the typed digits append; on
        // focus loss the keyboard is hidden.
        amountSelectionText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean focused) {

                if (amountSelectionText.hasFocus()) {
                    depositeFragmentHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (view instanceof EditText) {
                                EditText editText = (EditText) view;
                                onAccountInputFieldClicked(editText);
                            }
                        }
                    }, 250);
                } else {
                    clearAmountSelectionFocusAndHideKeyboard();
                }

                // Gaining focus with a non-zero amount re-shows any validation error; losing focus
                // collapses the message while leaving the red border and icon.
                if (focused && mrdcValidator.getAmount() != 0) {
                    validateAmount(mrdcValidator.getAmount());
                } else if (!focused && amountErrorIcon.getVisibility() == View.VISIBLE) {
                    hideAmountErrorMessage();
                }
            }
        });

        // The Done key hides the keyboard and moves focus to the amount container so the field is
        // no longer focused.
        amountSelectionText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    clearAmountSelectionFocusAndHideKeyboard();
                    mrdcAmountInout.requestFocus();

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Keeps the cursor at the end of the text, where the cents-shifting watcher expects new
     * digits.
     */
    @OnClick(R.id.amountSelectionText)
    void onAccountInputFieldClicked(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /**
     * True only in the post-submit state with an amount submission error, before any amount edit
     * has been skipped.
     */
    private boolean shouldSkipAmountValidation() {
        return (mrdcValidator.isPostSubmitState()) &&
                mrdcValidator.hasSubmissionError(MrdcValidator.DepositErrorType.AMOUNT) &&
                showAmountErrorIndex == 0;
    }

    /**
     * An empty string from isValidAmount means valid: the error UI is closed and the amount
     * stored; otherwise the error is shown, and after a submission the server's amount error is
     * marked resolved because the local message now replaces it.
     */
    private void validateAmount(Double amount) {
        String error;
        if (!(error = mrdcValidator.isValidAmount(getActivity(), amount)).isEmpty()) {
            showAmountError(error);
        } else {
            closeAmountError();
        }

        if (error.isEmpty()) {
            mrdcValidator.setAmount(amount);
        } else if (mrdcValidator.isPostSubmitState()) {
            mrdcValidator.resolveSubmissionError(MrdcValidator.DepositErrorType.AMOUNT);
        }
    }

    /**
     * Reads digits as cents, for example "5099" gives 50.99; text that cannot be parsed, such as
     * an empty string, gives 0.
     */
    private double parseCurrencyFrom(String currencyString) {
        double rawParsed;
        try {
            rawParsed = Double.parseDouble(currencyString);
        } catch (NumberFormatException ex) {
            return 0;
        }
        return rawParsed / 100;
    }

    /**
     * Sets which deposit steps may be used. With an account selected and front capture allowed,
     * the front tile is active, the back tile becomes active once a front image exists, and submit
     * becomes active once both exist. Otherwise each tile stays active only if its image is
     * already captured, and submit is disabled.
     */
    private void validateDepositAbility() {
        if ((selectedAccount != null) && (mrdcValidator.shouldAllowFrontCheckCapture())) {

            frontCheck.setAlpha(1f);
            frontCheck.setClickable(true);

            if (frontCheckSelected) {
                backCheck.setAlpha(1f);
                backCheck.setClickable(true);

                if (backCheckSelected) {
                    submitButton.setAlpha(1f);
                    submitButton.setClickable(true);
                } else {
                    submitButton.setAlpha(DISABLED_ALPHA);
                    submitButton.setClickable(false);
                }
            } else {
                backCheck.setAlpha(DISABLED_ALPHA);
                backCheck.setClickable(false);

                submitButton.setAlpha(DISABLED_ALPHA);
                submitButton.setClickable(false);
            }
        } else {
            if (frontCheckSelected) {
                frontCheck.setAlpha(1f);
                frontCheck.setClickable(true);
            } else {
                frontCheck.setAlpha(DISABLED_ALPHA);
                frontCheck.setClickable(false);
            }

            if (backCheckSelected) {
                backCheck.setAlpha(1f);
                backCheck.setClickable(true);
            } else {
                backCheck.setAlpha(DISABLED_ALPHA);
                backCheck.setClickable(false);
            }

            submitButton.setAlpha(DISABLED_ALPHA);
            submitButton.setClickable(false);
        }
    }

    /**
     * Each limit label shows the validator's text or disappears when that text is empty.
     */
    private void showLimits() {
        String amountDisplay = mrdcValidator.getAmountLimit(getActivity());
        String countDisplay = mrdcValidator.getCountLimit(getActivity());
        String itemDisplay = mrdcValidator.getItemLimit(getActivity());
        if (!amountDisplay.isEmpty()) {
            depositAmountLimit.setText(amountDisplay);
        } else {
            depositAmountLimit.setVisibility(View.GONE);
        }
        if (!countDisplay.isEmpty()) {
            depositCountLimit.setText(countDisplay);
        } else {
            depositCountLimit.setVisibility(View.GONE);
        }
        if (!itemDisplay.isEmpty()) {
            depositItemLimit.setText(itemDisplay);
        } else {
            depositItemLimit.setVisibility(View.GONE);
        }
    }

    /**
     * Waits 500 ms so the target view is laid out before screen reader focus is requested.
     */
    private void selectElementAfterDelayForAccessibility(final View element) {
        depositeFragmentHandler.postDelayed(() -> element.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null), 500);
    }

    /**
     * Restores the theme's normal border and hides the error icon; the message drawer is handled
     * separately.
     */
    private void hideAmountErrorHighlight() {
        AppColors colors = Theme.getThemeColors(requireContext());
        GradientDrawable drawable = SystemUtils.getDrawableWithBorderFromColorString(colors.inputFieldColor, colors.inputFieldBorderColor, 2);
        drawable.setCornerRadius(4f);
        amountSelectionText.setBackground(drawable);

        amountErrorIcon.setVisibility(View.GONE);
    }

    /**
     * Uses the theme's fill with a fixed red-toned border string in place of the theme border.
     */
    private void showAmountErrorHighlight() {
        GradientDrawable drawable = SystemUtils.getDrawableWithBorderFromColorString(Theme.getThemeColors(requireContext()).inputFieldColor, "#B20000", 2);
        drawable.setCornerRadius(4f);
        amountSelectionText.setBackground(drawable);

        amountErrorIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when the drawer is already invisible, so repeated calls do not replay the
     * slide.
     */
    private void hideAmountErrorMessage() {
        if (amountErrorMessageDrawer.getVisibility() == View.INVISIBLE)
            return;

        amountErrorMessageDrawer.setVisibility(View.INVISIBLE);
        // Slides the drawer up by its own height over 300 ms.
        Animation animation = new TranslateAnimation(0f, 0f, 0f, -amountErrorMessageDrawer.getHeight());
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator(0.5f));
        amountErrorMessageDrawer.startAnimation(animation);
    }

    /**
     * The text is always updated, but the slide-down runs only when the drawer was not already
     * visible.
     */
    private void showAmountErrorMessage(String message) {
        amountErrorMessageText.setText(message);

        if (amountErrorMessageDrawer.getVisibility() == View.VISIBLE)
            return;

        amountErrorMessageDrawer.setVisibility(View.VISIBLE);
        Animation animation = new TranslateAnimation(0f, 0f, -amountErrorMessageDrawer.getHeight(), 0f);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator(0.5f));
        amountErrorMessageDrawer.startAnimation(animation);
    }

    private void showAmountError(String error) {
        showAmountErrorHighlight();
        showAmountErrorMessage(error);
    }

    private void closeAmountError() {
        hideAmountErrorHighlight();
        hideAmountErrorMessage();
    }

    /**
     * Camera capture of the front side; without camera permission the tap does nothing.
     */
    @OnClick(R.id.frontCheck)
    void selectFrontCheck() {
        if (hasPermissions()) {
            if (mrdcValidator.isPostSubmitState()) {
                mrdcValidator.setToPostErrorNewState();
            }

            // If a back image already exists only the front is captured; otherwise the camera
            // module is asked to capture both sides in one session.
            startRdcModule((mrdcValidator.getBackEvent() != null ?
                    "com.q2.module_interfaces.rdccamera.requiredcheckcapture.front_capture" :
                    "com.q2.module_interfaces.rdccamera.requiredcheckcapture.front_and_back_capture"));
        }
    }

    @OnClick(R.id.backCheck)
    void selectBackCheck() {
        if (hasPermissions()) {
            if (mrdcValidator.isPostSubmitState()) {
                mrdcValidator.setToPostErrorNewState();
            }

            startRdcModule("com.q2.module_interfaces.rdccamera.requiredcheckcapture.back_capture");
        }
    }

    /**
     * Hides the keyboard before handing control to the camera module registered for MRDC_CAMERA.
     */
    private void startRdcModule(String type) {
        clearAmountSelectionFocusAndHideKeyboard();
        MobModuleStore.getInstance().getModuleByType(ImageCapture.class, ModuleTypes.MRDC_CAMERA).start(this.getActivity(), 2, type);
    }

    private void clearAmountSelectionFocusAndHideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(amountSelectionText.getWindowToken(), 0);
        amountSelectionText.clearFocus();
    }

    /**
     * Keyboard is hidden first so a focused amount field cannot stay open under the loading
     * overlay.
     */
    @OnClick(R.id.submitButton)
    void submitDepositClicked() {
        clearAmountSelectionFocusAndHideKeyboard();
        submitDeposit();
    }

    /**
     * Invalid transactions are ignored; valid ones show the submitting overlay and submit one
     * second later on the handler, which onPause can cancel.
     */
    private void submitDeposit() {
        if (mrdcValidator.isValidTransaction()) {
            ObserverBus.getInstance().postToDefault(new ShowLoadingEvent(true, getString(R.string._t_mob_rdc_loading_submitting)));

            depositeFragmentHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callFinalVerificationAndSubmit();
                }
            }, 1000);
        }
    }

    /**
     * Prefers the camera module's submission files when both sides have them; otherwise the
     * preview files are encoded, which requires both front and back events to be stored.
     */
    private void callFinalVerificationAndSubmit() {
        if (mrdcValidator.getFrontSubmissionData() != null && mrdcValidator.getBackSubmissionData() != null){
            submitDepositWithSubmissionFiles(mrdcValidator.getFrontSubmissionData(), mrdcValidator.getBackSubmissionData());
        }else{
            submitDepositWithPreviewFiles(mrdcValidator.getFrontEvent().getPreviewFile(), mrdcValidator.getBackEvent().getPreviewFile());
        }
    }

    /**
     * Reads the submission files off the UI thread through UseCaseHandler and passes their data to
     * the validator's final verification and submit.
     */
    private void submitDepositWithSubmissionFiles(File frontFile, File backFile) {
        ReadSubmissionFilesUseCase.RequestValues requestValues = new ReadSubmissionFilesUseCase.RequestValues(frontFile, backFile);
        ReadSubmissionFilesUseCase readSubmissionFilesUseCase = new ReadSubmissionFilesUseCase();
        UseCaseHandler.getInstance().execute(readSubmissionFilesUseCase, requestValues,
                new UseCase.UseCaseCallback<ReadSubmissionFilesUseCase.ResponseValue>() {
                    @Override
                    public void onSuccess(ReadSubmissionFilesUseCase.ResponseValue responseValue) {
                        mrdcValidator.doFinalVerificationAndSubmit(responseValue.getFrontData(), responseValue.getBackData());
                    }

                    @Override
                    public void onError() {
                        DialogFragment errorModal = new ErrorModal.Builder()
                                .title(getString(R.string._t_mob_error_unexpected_error))
                                .primaryMessage(getString(R.string._t_mob_rdc_error_image_capture_generic))
                                .build();

                        // The error modal is shown only while the fragment is attached, since it
                        // needs the fragment manager.
                        if (isAdded()) {
                            errorModal.show(getFragmentManager(), "ErrorModal");
                        }
                    }
                });
    }

    /**
     * Builds Base64 data from the two preview images through a use case, then hands it to the
     * validator; failures show the same generic capture error as the file path.
     */
    private void submitDepositWithPreviewFiles(File frontFile, File backFile) {
        CreateRDCBase64DataUseCase.RequestValues requestValues = new CreateRDCBase64DataUseCase.RequestValues(frontFile, backFile);
        CreateRDCBase64DataUseCase createRDCBase64DataUseCase = new CreateRDCBase64DataUseCase();
        UseCaseHandler.getInstance().execute(createRDCBase64DataUseCase, requestValues, new UseCase.UseCaseCallback<CreateRDCBase64DataUseCase.ResponseValue>() {
            @Override
            public void onSuccess(CreateRDCBase64DataUseCase.ResponseValue responseValue) {
                mrdcValidator.doFinalVerificationAndSubmit(responseValue.getFrontCheckSideBase64Data(), responseValue.getBackCheckSideBase64Data());
            }

            @Override
            public void onError() {
                DialogFragment errorModal = new ErrorModal.Builder()
                        .title(getString(R.string._t_mob_error_unexpected_error))
                        .primaryMessage(getString(R.string._t_mob_rdc_error_image_capture_generic))
                        .build();

                if (isAdded()) {
                    errorModal.show(getFragmentManager(), "ErrorModal");
                }
            }
        });
    }

    /**
     * Receives the camera module's result. A capture error is only stored here and is shown by
     * onResume.
     */
    @Subscribe
    public void onRDCCheckImagesReceivedEvent(RDCCheckImagesReceivedEvent event) {
        ImageCapture.ImageCaptureResult imageCaptureResult = event.getImageCaptureResult();

        if (imageCaptureResult.getError() != null) {
            mrdcValidator.setImageCaptureError(imageCaptureResult.getError());
        }
        // Each returned side is drawn and stored as an ImageProcessingResultEvent so onCreateView
        // can redraw it later.
        if (imageCaptureResult.getFrontImage() != null) {
            showImageOnScreen(FRONT_TYPE, imageCaptureResult.getFrontImage());
            ImageProcessingResultEvent resultEvent = new ImageProcessingResultEvent(FRONT_TYPE, null, imageCaptureResult.getFrontImage());
            mrdcValidator.setFrontEvent(resultEvent);
        }
        if (imageCaptureResult.getBackImage() != null) {
            showImageOnScreen(BACK_TYPE, imageCaptureResult.getBackImage());
            ImageProcessingResultEvent resultEvent = new ImageProcessingResultEvent(BACK_TYPE, null, imageCaptureResult.getBackImage());
            mrdcValidator.setBackEvent(resultEvent);
        }
        // Submission data is stored per side and only when present, so a front-only recapture
        // keeps the back side's earlier data.
        if (imageCaptureResult.getFrontSubmissionData() != null){
            mrdcValidator.setFrontSubmissionData(imageCaptureResult.getFrontSubmissionData());
        }
        if (imageCaptureResult.getBackSubmissionData() != null){
            mrdcValidator.setBackSubmissionData(imageCaptureResult.getBackSubmissionData());
        }

        // Errors are re-applied before tile states are recomputed because drawing an image hides
        // that side's error.
        determineErrorsToShow();
        validateDepositAbility();
    }

    /**
     * Draws a preview into its tile, marks that side as captured and clears that side's error
     * marker; a type other than front or back does nothing.
     */
    private void showImageOnScreen(String type, File previewFile) {
        switch (type) {
            case FRONT_TYPE:
                frontCheckSelected = true;
                // The preview is scaled to 150 by 120 dp, center-cropped and given rounded
                // corners.
                Picasso.get()
                        .load(previewFile)
                        .transform(new RoundedTransformation(14, 4))
                        .resize(SystemUtils.dpToPx(150), SystemUtils.dpToPx(120))
                        .centerCrop()
                        .into(frontCheckImage);

                hideFrontCheckError();

                // A front image makes the back tile usable straight away, before
                // validateDepositAbility runs.
                backCheck.setAlpha(1f);
                backCheck.setClickable(true);
                break;
            case BACK_TYPE:
                backCheckSelected = true;
                backCheck.setAlpha(1f);
                backCheck.setClickable(true);

                Picasso.get()
                        .load(previewFile)
                        .transform(new RoundedTransformation(14, 4))
                        .resize(SystemUtils.dpToPx(150), SystemUtils.dpToPx(120))
                        .centerCrop()
                        .into(backCheckImage);

                hideBackCheckError();
                break;
        }
    }

    /**
     * Uses the validator's last post response; with none stored there is nothing to mark.
     */
    private void determineErrorsToShow() {
        RdcNewPostResponseConfigurationEntity newPostResponse = mrdcValidator.getRdcNewPostResponse();
        if (newPostResponse == null) {
            return;
        }

        // Field names "front", "back" and "amount" map to their markers; the amount gets only the
        // red border and icon, not the message drawer.
        for (RdcValidationFieldsEntity validationField : newPostResponse.validationFields) {
            if (validationField.field.equals(FRONT_TYPE)) {
                showFrontCheckError();
            }
            if (validationField.field.equals(BACK_TYPE)) {
                showBackCheckError();
            }
            if (validationField.field.equals(AMOUNT)) {
                showAmountErrorHighlight();
            }
        }

    }

    private void hideFrontCheckError() {
        frontImageErrorHighlight.setVisibility(View.GONE);
        frontImageErrorIcon.setVisibility(View.GONE);
    }

    private void hideBackCheckError() {
        backImageErrorHighlight.setVisibility(View.GONE);
        backImageErrorIcon.setVisibility(View.GONE);
    }

    private void showFrontCheckError() {
        frontImageErrorHighlight.setVisibility(View.VISIBLE);
        frontImageErrorIcon.setVisibility(View.VISIBLE);
    }

    private void showBackCheckError() {
        backImageErrorHighlight.setVisibility(View.VISIBLE);
        backImageErrorIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected String setFragmentTAG() {
        return TAG;
    }

    /**
     * Any permission result closes the prompt phase and replays a dialog that was deferred while
     * the prompt was up.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.isPermissionsDialogDisplayed = false;
        if (isAccountsUnavailableMsgDelayedForPermissions) {
            isAccountsUnavailableMsgDelayedForPermissions = false;
            showAccountsUnavailableDialog();
        }
    }

    /**
     * Unbinds the views and leaves the event bus so no event reaches views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        mUnbinder.unbind();
        ObserverBus.getInstance().unregisterFromDefault(this);
        super.onDestroyView();
    }

    /**
     * Applies theme colors to the screen, inputs, submit button and quick tip.
     */
    @Override
    public void setThemeOnView() {
        AppColors appColors = Theme.getThemeColors(requireContext());
        mainArea.setBackgroundColor(SystemUtils.getColorFromColorString(appColors.contentBackgroundColor));
        depositToText.setTextColor(SystemUtils.getColorFromColorString(appColors.contentTextColor));
        amountText.setTextColor(SystemUtils.getColorFromColorString(appColors.contentTextColor));
        depositAmountLimit.setTextColor(SystemUtils.getColorFromColorString(appColors.contentTextColor));
        depositCountLimit.setTextColor(SystemUtils.getColorFromColorString(appColors.contentTextColor));
        GradientDrawable drawable = SystemUtils.getDrawableWithBorderFromColorString(appColors.inputFieldColor, appColors.inputFieldBorderColor, 2);
        drawable.setCornerRadius(4f);
        amountSelectionText.setBackground(drawable);
        amountSelectionText.setTextColor(SystemUtils.getColorFromColorString(appColors.inputFieldTextColor));
        drawable = SystemUtils.getDrawableWithBorderFromColorString(appColors.inputFieldColor, appColors.inputFieldBorderColor, 2);
        drawable.setCornerRadius(4f);
        accountSelectionContainer.setBackground(drawable);
        accountSelectionText.setTextColor(SystemUtils.getColorFromColorString(appColors.inputFieldTextColor));
        selectedAccountBalance.setTextColor(SystemUtils.getColorFromColorString(appColors.inputFieldTextColor));
        submitButton.setTextColor(SystemUtils.getColorFromColorString(appColors.submitButtonTextColor));
        Theme.themeSubmitButton(requireContext(), appColors, submitButton);
        tipArea.setBackgroundColor(SystemUtils.getColorFromColorString(appColors.quicktipBackgroundColor));
        tipText.setTextColor(SystemUtils.getColorFromColorString(appColors.quicktipTextColor));
        tipCloser.setTextColor(SystemUtils.getColorFromColorString(appColors.quicktipTextColor));

        // Re-validates last because the theme background above replaces any red error border, and
        // validation restores the error look when the amount is still invalid.
        validateAmount(mrdcValidator.getAmount());
    }

    /**
     * View updates must run on the UI thread, so the work is posted there whatever thread
     * delivered the event.
     */
    @Subscribe
    public void handleThemeRefresh(ThemeRefreshEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setThemeOnView();
            }
        });
    }

    /**
     * Shows a capture error stored by onRDCCheckImagesReceivedEvent once the fragment is visible
     * again, then clears it so it is shown once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mrdcValidator.getImageCaptureError() != null) {
            ImageCapture.ImageCaptureError error = mrdcValidator.getImageCaptureError();
            DialogFragment dialog = new ErrorModal.Builder()
                    .title(error.getTitle())
                    .primaryMessage(error.getMessage())
                    .build();
            dialog.show(requireFragmentManager(), "ErrorModal");
            mrdcValidator.setImageCaptureError(null);
        }
        // Lets account responses be handled again after a pause.
        rdcCallIsCanceled = false;
    }

    @Override
    public void onPause() {
        // The permission prompt pauses the fragment, so that pause keeps the account request and
        // queued retries alive; any other pause cancels the request and clears all delayed tasks.
        if (!isPermissionsDialogDisplayed) {
            rdcCallIsCanceled = true;

            if (getRdcInfoCall != null) {
                getRdcInfoCall.cancel();
            }

            depositeFragmentHandler.removeCallbacksAndMessages(null);
        }

        super.onPause();
    }

    /**
     * Forces the keyboard hidden for the activity and wipes the shared validator so the next visit
     * starts a new deposit.
     */
    @Override
    public void onDestroy() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mrdcValidator.resetValidatorInstance();
        super.onDestroy();
    }

    /**
     * Applies an account from the picker or from the single-account auto-selection, then updates
     * tile and button states.
     */
    @Subscribe
    public void onAccountSelected(AccountSelectedEvent accountSelectedEvent) {
        setAccount(accountSelectedEvent.getAccountEntity());
        validateDepositAbility();

        accountSelectionContainer.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
    }

    /**
     * A back-type result changes the submit label and opens the success results dialog; any result
     * hides the loading overlay and runs the cache-clearing script in the web layer.
     */
    @Subscribe
    public void handleSubmission(ImageProcessingResultEvent event) {
        String type = event.getType();
        switch (type) {
            case BACK_TYPE:
                submitButton.setText(getText(R.string._t_rdc_review_button3));
                showRDCResultsFragment(false);
                break;
        }

        ObserverBus.getInstance().postToDefault(new ShowLoadingEvent(false));
        ObserverBus.getInstance().postToDefault(new RunJavascriptEvent("window.clearCacheForRDC();"));
    }

    /**
     * Replaces any existing results dialog and adds the transaction to the back stack; this
     * fragment is passed as its close listener.
     */
    private void showRDCResultsFragment(boolean isError) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("results_dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        resultsFragment = DepositResultsFragment.newInstance(this, isError);
        resultsFragment.show(ft, "results_dialog");
    }

    /**
     * Called by the results dialog to start over: clears the captured flags, images and account
     * labels, shows the loading area and reloads accounts from scratch.
     */
    @Override
    public void onDepositFragmentReset() {
        frontCheckSelected = false;
        backCheckSelected = false;
        // This text runs the amount watcher, which stores 0 in the validator unless the field
        // already shows "$0.00".
        amountSelectionText.setText("$0.00");
        accountSelectionText.setText("");
        selectedAccountBalance.setText("");
        frontCheckImage.setImageDrawable(null);
        frontCheck.setAlpha(DISABLED_ALPHA);
        backCheckImage.setImageDrawable(null);
        backCheck.setAlpha(DISABLED_ALPHA);
        loadingArea.setVisibility(View.VISIBLE);
        loadingArea.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        // Clearing the list makes a later onCreateView load accounts again rather than restore
        // them.
        mrdcValidator.setAccountList(null);
        loadAccounts();
    }

    /**
     * Only clears error markers and messages; field values and images stay as they are.
     */
    @Override
    public void onMakeAnotherDeposit() {
        hideAmountErrorHighlight();
        hideAmountErrorMessage();
        hideBackCheckError();
        hideFrontCheckError();
    }

    @OnClick(R.id.tipCloser)
    void closeTipOnScreen() {
        clearAmountSelectionFocusAndHideKeyboard();
        closeQuickTip();
    }

    /**
     * Shows the tip only while the validator's flag allows it, fading in while moving down by the
     * tip's own height.
     */
    private void showQuickTip(String tip) {
        if (mrdcValidator.isShowingQuickTip()) {
            tipText.setText(tip);
            tipArea.setVisibility(View.VISIBLE);
            tipArea.setAlpha(0);
            // When the tip has not been laid out yet its height is 0, so it fades in without
            // moving.
            tipArea.animate().translationY(tipArea.getHeight()).alpha(1.0f);
        }
    }

    /**
     * Fades the tip out and moves it back to its start position, then hides it and clears its text
     * when the animation ends.
     */
    private void closeQuickTip() {
        if (tipArea.getVisibility() != View.GONE) {
            tipArea.animate().translationY(0f).alpha(0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tipArea.setVisibility(View.GONE);
                    tipText.setText("");
                }
            });
        }

        // Set even if the tip was already gone, so the tip stays closed across view rebuilds.
        mrdcValidator.setShowingQuickTip(false);
    }

    /**
     * Closing the results dialog re-marks the fields the server rejected.
     */
    @Override
    public void onDepositResultsFragmentClosed() {
        determineErrorsToShow();
    }

    /**
     * Lets other screens hide the keyboard and drop focus from the amount field.
     */
    @Subscribe
    public void onClearFocusEvent(ClearFocusEvent event) {
        clearAmountSelectionFocusAndHideKeyboard();
    }
}
