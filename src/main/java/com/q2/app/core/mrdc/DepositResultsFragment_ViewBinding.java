/*
 * Binds a DepositResultsFragment to the views of its inflated layout and later releases them. The
 * constructor looks up each required view by id and stores it in a field on the fragment. It also
 * attaches debouncing click listeners to six buttons, which forward to the fragment's handler
 * methods. Those six button views are held here as well, so unbind can detach their listeners.
 * unbind clears the fragment's view fields and the listeners; a second call throws instead of
 * running again.
 */
package com.q2.app.core.mrdc;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.q2.app.core.R;
import com.q2.q2_ui_components.widgets.Q2Button;
import com.q2.app.core.views.Q2TextView;

public class DepositResultsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled in. unbind sets this to null, and that null is how a
   * repeated unbind is detected.
   */
  private DepositResultsFragment target;

  /**
   * Held only so unbind can remove this button's click listener. The other five button View fields
   * below exist for the same reason.
   */
  private View errorCloseButtonView;

  private View proceedButtonView;

  private View backButtonView;

  private View makeAnotherButtonView;

  private View returnAccountsButtonView;

  private View errorReturnToAccountsButtonView;

  public DepositResultsFragment_ViewBinding(final DepositResultsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or if the view is not of the
    // given class. A layout missing any of these views therefore fails here, when binding, rather
    // than later through a null field. The quoted text names the field in that error message.
    target.errorArea = Utils.findRequiredViewAsType(source, R.id.errorArea, "field 'errorArea'", LinearLayout.class);
    target.warningArea = Utils.findRequiredViewAsType(source, R.id.warningArea, "field 'warningArea'", LinearLayout.class);
    target.successArea = Utils.findRequiredViewAsType(source, R.id.successArea, "field 'successArea'", LinearLayout.class);
    target.depositProcessing = Utils.findRequiredViewAsType(source, R.id.depositProcessing, "field 'depositProcessing'", Q2TextView.class);
    target.warnText1 = Utils.findRequiredViewAsType(source, R.id.warnText1, "field 'warnText1'", Q2TextView.class);
    target.warnText2 = Utils.findRequiredViewAsType(source, R.id.warnText2, "field 'warnText2'", Q2TextView.class);
    target.warnText3 = Utils.findRequiredViewAsType(source, R.id.warnText3, "field 'warnText3'", Q2TextView.class);
    // Here the layout id and the field name differ: the error title comes from rdcErrorTitle, the
    // subtitle from errorTextFromFi, and vendorText below from successTextFromFi.
    target.errorTitle = Utils.findRequiredViewAsType(source, R.id.rdcErrorTitle, "field 'errorTitle'", Q2TextView.class);
    target.errorSubTitle = Utils.findRequiredViewAsType(source, R.id.errorTextFromFi, "field 'errorSubTitle'", Q2TextView.class);
    target.errorText1 = Utils.findRequiredViewAsType(source, R.id.errorText1, "field 'errorText1'", Q2TextView.class);
    target.errorText2 = Utils.findRequiredViewAsType(source, R.id.errorText2, "field 'errorText2'", Q2TextView.class);
    target.errorText3 = Utils.findRequiredViewAsType(source, R.id.errorText3, "field 'errorText3'", Q2TextView.class);
    target.errorTextContainer1 = Utils.findRequiredViewAsType(source, R.id.errorTextContainer1, "field 'errorTextContainer1'", LinearLayout.class);
    target.errorTextContainer2 = Utils.findRequiredViewAsType(source, R.id.errorTextContainer2, "field 'errorTextContainer2'", LinearLayout.class);
    target.errorTextContainer3 = Utils.findRequiredViewAsType(source, R.id.errorTextContainer3, "field 'errorTextContainer3'", LinearLayout.class);
    target.warnTextContainer1 = Utils.findRequiredViewAsType(source, R.id.warnTextContainer1, "field 'warnTextContainer1'", LinearLayout.class);
    target.warnTextContainer2 = Utils.findRequiredViewAsType(source, R.id.warnTextContainer2, "field 'warnTextContainer2'", LinearLayout.class);
    target.warnTextContainer3 = Utils.findRequiredViewAsType(source, R.id.warnTextContainer3, "field 'warnTextContainer3'", LinearLayout.class);
    target.accountText = Utils.findRequiredViewAsType(source, R.id.accountText, "field 'accountText'", Q2TextView.class);
    target.amountText = Utils.findRequiredViewAsType(source, R.id.amountText, "field 'amountText'", Q2TextView.class);
    target.vendorText = Utils.findRequiredViewAsType(source, R.id.successTextFromFi, "field 'vendorText'", Q2TextView.class);
    // The view is found once as a plain View and then cast to Q2Button for the fragment's field.
    // The uncast reference is kept so its listener can be removed in unbind.
    View view = Utils.findRequiredView(source, R.id.errorCloseButton, "field 'errorCloseButton' and method 'errorCloseClicked'");
    target.errorCloseButton = Utils.castView(view, R.id.errorCloseButton, "field 'errorCloseButton'", Q2Button.class);
    errorCloseButtonView = view;
    // DebouncingOnClickListener suppresses a click that follows the previous one too closely, so a
    // fast double tap calls errorCloseClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.errorCloseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.proceedButton, "field 'proceedButton' and method 'proceedClicked'");
    target.proceedButton = Utils.castView(view, R.id.proceedButton, "field 'proceedButton'", Q2Button.class);
    proceedButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.proceedClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'backClicked'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", Q2Button.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.makeAnotherButton, "field 'makeAnotherButton' and method 'makeAnotherClicked'");
    target.makeAnotherButton = Utils.castView(view, R.id.makeAnotherButton, "field 'makeAnotherButton'", Q2Button.class);
    makeAnotherButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.makeAnotherClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.returnAccountsButton, "field 'returnAccountsButton' and method 'returnToAccounts'");
    target.returnAccountsButton = Utils.castView(view, R.id.returnAccountsButton, "field 'returnAccountsButton'", Q2Button.class);
    returnAccountsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.returnToAccounts();
      }
    });
    // Both this error-area button and returnAccountsButton call returnToAccounts, so the success
    // path and the error path share one handler.
    view = Utils.findRequiredView(source, R.id.errorReturnToAccountsButton, "field 'errorReturnToAccountsButton' and method 'returnToAccounts'");
    target.errorReturnToAccountsButton = Utils.castView(view, R.id.errorReturnToAccountsButton, "field 'errorReturnToAccountsButton'", Q2Button.class);
    errorReturnToAccountsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.returnToAccounts();
      }
    });
    // The spinner is bound last and gets no listener, so no View field is kept for it here.
    target.proceedSpinner = Utils.findRequiredViewAsType(source, R.id.proceedSpinner, "field 'proceedSpinner'", SpinKitView.class);
  }

  @Override
  public void unbind() {
    // The field is cleared before anything is released. Any later call to unbind then hits the
    // null check and throws, rather than releasing the views twice.
    DepositResultsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the fragment's references to the view tree. After this point the
    // fragment must not touch any of these fields.
    target.errorArea = null;
    target.warningArea = null;
    target.successArea = null;
    target.depositProcessing = null;
    target.warnText1 = null;
    target.warnText2 = null;
    target.warnText3 = null;
    target.errorTitle = null;
    target.errorSubTitle = null;
    target.errorText1 = null;
    target.errorText2 = null;
    target.errorText3 = null;
    target.errorTextContainer1 = null;
    target.errorTextContainer2 = null;
    target.errorTextContainer3 = null;
    target.warnTextContainer1 = null;
    target.warnTextContainer2 = null;
    target.warnTextContainer3 = null;
    target.accountText = null;
    target.amountText = null;
    target.vendorText = null;
    target.errorCloseButton = null;
    target.proceedButton = null;
    target.backButton = null;
    target.makeAnotherButton = null;
    target.returnAccountsButton = null;
    target.errorReturnToAccountsButton = null;
    target.proceedSpinner = null;

    // Removing each listener breaks the link from the button view back to the fragment, which the
    // anonymous listener holds. The stored view reference is then cleared.
    errorCloseButtonView.setOnClickListener(null);
    errorCloseButtonView = null;
    proceedButtonView.setOnClickListener(null);
    proceedButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    makeAnotherButtonView.setOnClickListener(null);
    makeAnotherButtonView = null;
    returnAccountsButtonView.setOnClickListener(null);
    returnAccountsButtonView = null;
    errorReturnToAccountsButtonView.setOnClickListener(null);
    errorReturnToAccountsButtonView = null;
  }
}
