/*
 * Connects AccountSelectionDialogFragment to its inflated layout. The constructor fills three view
 * fields and attaches the close-button and list-item listeners. unbind clears both, so the views
 * no longer point back to the fragment.
 */
package com.q2.app.core.mrdc;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.q2.app.core.R;
import com.q2.app.core.views.Q2TextView;

public class AccountSelectionDialogFragment_ViewBinding implements Unbinder
{
	private AccountSelectionDialogFragment target;

	private View closeButtonView;

	private View accountListView;

	public AccountSelectionDialogFragment_ViewBinding(final AccountSelectionDialogFragment target, View source)
	{
		this.target = target;

		View view;
		// Each lookup fails with its description string if the id is missing or the view has the
		// wrong type.
		target.dialogBackground = Utils.findRequiredViewAsType(source, R.id.innerHeader, "field 'dialogBackground'", RelativeLayout.class);
		target.headerText = Utils.findRequiredViewAsType(source, R.id.selectDepositAccountTitle, "field 'headerText'", Q2TextView.class);
		view = Utils.findRequiredView(source, R.id.accountSelectionDialogCloseButton, "field 'closeButton' and method 'onCloseButtonClicked'");
		target.closeButton = Utils.castView(view, R.id.accountSelectionDialogCloseButton, "field 'closeButton'", ImageView.class);
		closeButtonView = view;
		// A debounced listener, so taps that arrive before it re-enables itself never reach
		// onCloseButtonClicked.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clickedView)
			{
				target.onCloseButtonClicked();
			}
		});
		// The list gets a plain item listener without debouncing; onAccountClicked guards against
		// repeat taps itself.
		view = Utils.findRequiredView(source, R.id.accountListListView, "method 'onAccountClicked'");
		accountListView = view;
		((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				target.onAccountClicked(itemView, position);
			}
		});
	}

	@Override
	public void unbind()
	{
		AccountSelectionDialogFragment target = this.target;
		// target is nulled on the first call, so a second unbind throws.
		if(target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.dialogBackground = null;
		target.headerText = null;
		target.closeButton = null;

		// Listeners are removed last because each anonymous listener holds the fragment, which
		// would otherwise stay reachable from the views.
		closeButtonView.setOnClickListener(null);
		closeButtonView = null;
		((AdapterView<?>) accountListView).setOnItemClickListener(null);
		accountListView = null;
	}
}
