/*
 * Connects DepositFragment to its inflated layout. The constructor looks up thirty views by id and
 * assigns them to the fragment's fields. Six of those views also get a debounced click listener
 * that calls a fragment method: account selection, amount entry, the tip closer, the front and
 * back check areas and the submit button. Each of the six is also kept in a field here so unbind
 * can detach its listener. unbind nulls every fragment field, then removes the six listeners, and
 * a second call throws.
 */
package com.q2.app.core.mrdc;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.q2.app.core.R;
import com.q2.q2_ui_components.widgets.Q2Button;
import com.q2.app.core.views.Q2EditText;
import com.q2.app.core.views.Q2TextView;

public class DepositFragment_ViewBinding implements Unbinder
{

/**
 * Set by the constructor and nulled by unbind; a null value means the bindings were already
 * cleared.
 */
private DepositFragment target;

/**
 * This field and the five after it are held only so unbind can remove their click listeners.
 */
private View accountSelectionView;

private View amountSelectionTextView;

private View tipCloserView;

private View frontCheckView;

private View backCheckView;

private View submitButtonView;

public DepositFragment_ViewBinding(final DepositFragment target, View source)
{
	this.target = target;

	View view;
	// The description names both the field and the method, so a missing view reports everything
	// that depended on it.
	view = Utils.findRequiredView(source, R.id.accountSelection, "field 'accountSelectionContainer' and " +
		"method 'accountSelectorClicked'");
	target.accountSelectionContainer = Utils.castView(view, R.id.accountSelection, "field 'accountSelectionContainer'",
		RelativeLayout.class);
	accountSelectionView = view;
	// Debounced: taps that arrive before the listener re-enables itself are dropped, so one quick
	// double tap does not run accountSelectorClicked twice.
	view.setOnClickListener(new DebouncingOnClickListener()
	{
		@Override
		public void doClick(View clickedView)
		{
			target.accountSelectorClicked();
		}
	});
	target.accountSelectionTextContainer = Utils.findRequiredViewAsType(source, R.id.accountDisplayTextContainer,
		"field 'accountSelectionTextContainer'", RelativeLayout.class);
	target.accountSelectionText = Utils.findRequiredViewAsType(source, R.id.accountSelectionText,
		"field 'accountSelectionText'", Q2TextView.class);
	target.selectedAccountBalance = Utils.findRequiredViewAsType(source, R.id.selectedAccountBalanceTextView,
		"field 'selectedAccountBalance'", Q2TextView.class);
	// The amount field is both stored and clickable, and its click handler receives the view
	// itself.
	view = Utils.findRequiredView(source, R.id.amountSelectionText, "field 'amountSelectionText' and method " +
		"'onAccountInputFieldClicked'");
	target.amountSelectionText = Utils.castView(view, R.id.amountSelectionText, "field 'amountSelectionText'",
		Q2EditText.class);
	amountSelectionTextView = view;
	view.setOnClickListener(new DebouncingOnClickListener()
	{
		@Override
		public void doClick(View clickedView)
		{
			// The clicked view is cast to EditText before being passed on; castParam fails, naming
			// the method and parameter, if it is not one.
			target.onAccountInputFieldClicked(Utils.castParam(clickedView, "doClick", 0, "onAccountInputFieldClicked", 0,
				EditText.class));
		}
	});
	target.caretDownImage = Utils.findRequiredViewAsType(source, R.id.caretDownImage, "field 'caretDownImage'",
		ImageView.class);
	target.tipArea = Utils.findRequiredViewAsType(source, R.id.tipArea, "field 'tipArea'", RelativeLayout.class);
	target.tipText = Utils.findRequiredViewAsType(source, R.id.tipText, "field 'tipText'", Q2TextView.class);
	// The tip closer is stored as a Q2TextView and also hides the tip through closeTipOnScreen.
	view = Utils.findRequiredView(source, R.id.tipCloser, "field 'tipCloser' and method 'closeTipOnScreen'");
	target.tipCloser = Utils.castView(view, R.id.tipCloser, "field 'tipCloser'", Q2TextView.class);
	tipCloserView = view;
	view.setOnClickListener(new DebouncingOnClickListener()
	{
		@Override
		public void doClick(View clickedView)
		{
			target.closeTipOnScreen();
		}
	});
	// The front and back check areas are each a LinearLayout with its own handler; their images
	// are bound separately as plain fields.
	view = Utils.findRequiredView(source, R.id.frontCheck, "field 'frontCheck' and method 'selectFrontCheck'");
	target.frontCheck = Utils.castView(view, R.id.frontCheck, "field 'frontCheck'", LinearLayout.class);
	frontCheckView = view;
	view.setOnClickListener(new DebouncingOnClickListener()
	{
		@Override
		public void doClick(View clickedView)
		{
			target.selectFrontCheck();
		}
	});
	target.frontCheckImage = Utils.findRequiredViewAsType(source, R.id.frontCheckImage, "field 'frontCheckImage'",
		ImageView.class);
	view = Utils.findRequiredView(source, R.id.backCheck, "field 'backCheck' and method 'selectBackCheck'");
	target.backCheck = Utils.castView(view, R.id.backCheck, "field 'backCheck'", LinearLayout.class);
	backCheckView = view;
	view.setOnClickListener(new DebouncingOnClickListener()
	{
		@Override
		public void doClick(View clickedView)
		{
			target.selectBackCheck();
		}
	});
	target.backCheckImage = Utils.findRequiredViewAsType(source, R.id.backCheckImage, "field 'backCheckImage'",
		ImageView.class);
	// The two highlights are bound as plain View, so any view type in the layout fits.
	target.frontImageErrorHighlight = Utils.findRequiredView(source, R.id.front_image_error_highlight,
		"field 'frontImageErrorHighlight'");
	target.backImageErrorHighlight = Utils.findRequiredView(source, R.id.back_image_error_highlight,
		"field 'backImageErrorHighlight'");
	target.mrdcAmountInout = Utils.findRequiredViewAsType(source, R.id.mrdc_amount_input, "field 'mrdcAmountInout'",
		RelativeLayout.class);
	target.amountErrorMessageDrawer = Utils.findRequiredViewAsType(source, R.id.mrdc_amount_error_message_container,
		"field 'amountErrorMessageDrawer'", RelativeLayout.class);
	target.amountErrorMessageText = Utils.findRequiredViewAsType(source, R.id.mrdc_amount_error_message_text,
		"field 'amountErrorMessageText'", Q2TextView.class);
	// Submission goes through the same debounced listener, so taps before it re-enables do not
	// reach submitDepositClicked.
	view = Utils.findRequiredView(source, R.id.submitButton, "field 'submitButton' and method " +
		"'submitDepositClicked'");
	target.submitButton = Utils.castView(view, R.id.submitButton, "field 'submitButton'", Q2Button.class);
	submitButtonView = view;
	view.setOnClickListener(new DebouncingOnClickListener()
	{
		@Override
		public void doClick(View clickedView)
		{
			target.submitDepositClicked();
		}
	});
	// The three limit labels are only bound here; no listener is attached to them.
	target.depositAmountLimit = Utils.findRequiredViewAsType(source, R.id.deposit_amount_limit,
		"field 'depositAmountLimit'", Q2TextView.class);
	target.depositCountLimit = Utils.findRequiredViewAsType(source, R.id.deposit_count_limit,
		"field 'depositCountLimit'", Q2TextView.class);
	target.depositItemLimit = Utils.findRequiredViewAsType(source, R.id.deposit_item_limit,
		"field 'depositItemLimit'", Q2TextView.class);
	target.frontImageErrorIcon = Utils.findRequiredViewAsType(source, R.id.front_image_error_icon,
		"field 'frontImageErrorIcon'", ImageView.class);
	target.backImageErrorIcon = Utils.findRequiredViewAsType(source, R.id.back_image_error_icon,
		"field 'backImageErrorIcon'", ImageView.class);
	target.amountErrorIcon = Utils.findRequiredViewAsType(source, R.id.amountErrorIcon, "field 'amountErrorIcon'",
		ImageView.class);
	target.loadingArea = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingArea'",
		LinearLayout.class);
	target.submitSpinner = Utils.findRequiredViewAsType(source, R.id.submitSpinner, "field 'submitSpinner'",
		SpinKitView.class);
	target.mainArea = Utils.findRequiredViewAsType(source, R.id.mainArea, "field 'mainArea'",
		RelativeLayout.class);
	target.depositToText = Utils.findRequiredViewAsType(source, R.id.depositTo_textView, "field 'depositToText'",
		Q2TextView.class);
	target.amountText = Utils.findRequiredViewAsType(source, R.id.amount_textView, "field 'amountText'",
		Q2TextView.class);
}

@Override
public void unbind()
{
	// The target is copied to a local and the field is nulled first, so a repeated call throws
	// instead of touching fields that were already cleared.
	DepositFragment target = this.target;
	if(target == null)
	{
		throw new IllegalStateException("Bindings already cleared.");
	}
	this.target = null;

	// Clears all thirty fields so the fragment keeps no views after its view is torn down.
	target.accountSelectionContainer = null;
	target.accountSelectionTextContainer = null;
	target.accountSelectionText = null;
	target.selectedAccountBalance = null;
	target.amountSelectionText = null;
	target.caretDownImage = null;
	target.tipArea = null;
	target.tipText = null;
	target.tipCloser = null;
	target.frontCheck = null;
	target.frontCheckImage = null;
	target.backCheck = null;
	target.backCheckImage = null;
	target.frontImageErrorHighlight = null;
	target.backImageErrorHighlight = null;
	target.mrdcAmountInout = null;
	target.amountErrorMessageDrawer = null;
	target.amountErrorMessageText = null;
	target.submitButton = null;
	target.depositAmountLimit = null;
	target.depositCountLimit = null;
	target.depositItemLimit = null;
	target.frontImageErrorIcon = null;
	target.backImageErrorIcon = null;
	target.amountErrorIcon = null;
	target.loadingArea = null;
	target.submitSpinner = null;
	target.mainArea = null;
	target.depositToText = null;
	target.amountText = null;

	// The listeners are removed last; each anonymous listener holds the fragment, which the views
	// would otherwise keep reachable.
	accountSelectionView.setOnClickListener(null);
	accountSelectionView = null;
	amountSelectionTextView.setOnClickListener(null);
	amountSelectionTextView = null;
	tipCloserView.setOnClickListener(null);
	tipCloserView = null;
	frontCheckView.setOnClickListener(null);
	frontCheckView = null;
	backCheckView.setOnClickListener(null);
	backCheckView = null;
	submitButtonView.setOnClickListener(null);
	submitButtonView = null;
}

}
