/*
 * Shows the accounts held by MrdcValidator in a full-screen dialog and reports the tapped one on
 * the default ObserverBus as an AccountSelectedEvent. onCreate reads the list. onCreateView binds
 * the views, registers for events and fills the ListView. An AccountsLoadedEvent refills the list
 * if it arrived late. The dialog grows in from scale and alpha 0 on start and shrinks back out
 * before dismissing. A tap waits 250 ms on mHandler behind the mPendingSelection guard, and
 * onDestroyView cancels that wait, the view bindings and the bus registration.
 */
package com.q2.app.core.mrdc;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.bugsnag.android.Bugsnag;
import com.github.ybq.android.spinkit.SpinKitView;
import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.mrdc.AccountSelectedEvent;
import com.q2.app.core.events.mrdc.AccountsLoadedEvent;
import com.q2.app.core.ui.Q2DialogFragment;
import com.q2.app.core.views.Q2TextView;
import com.q2.app.ws.models.RdcAccountEntity;

import java.util.ArrayList;

public class AccountSelectionDialogFragment extends Q2DialogFragment
{
	/**
	 * Used as the log tag and also returned by setDialogFragmentTAG.
	 */
	private final static String TAG = "AccountSelectionDialog";

	@BindView(R.id.innerHeader)
	RelativeLayout dialogBackground;

	@BindView(R.id.selectDepositAccountTitle)
	Q2TextView headerText;

	@BindView(R.id.accountSelectionDialogCloseButton)
	ImageView closeButton;

	/**
	 * Null until MrdcValidator has accounts; in that case showAccountList does nothing more than
	 * log, and onAccountsLoaded fetches the list again.
	 */
	private ArrayList<RdcAccountEntity> mAccountData;
	private ListView mAccountListView;
	private SpinKitView mSpinner;
	private MrdcValidator mMrdcValidator;
	private Unbinder mUnbinder;
	private RdcAccountEntity mPreviouslySelectedAccount;
	/**
	 * Built with no looper argument, so it posts to the looper of the thread that creates the
	 * fragment.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Set by the first tap and cleared only in onDestroyView; while it is non-null,
	 * onAccountClicked ignores further taps.
	 */
	private Runnable mPendingSelection;

	@Override
	protected String setDialogFragmentTAG()
	{
		return TAG;
	}

	/**
	 * A shrinking range marks the exit run, e.g. 1.0 to 0.0; 0.0 to 1.0 is the entry run.
	 */
	private boolean isAnimationExiting(float animationScaleStart, float animationScaleEnd)
	{
		return animationScaleStart > animationScaleEnd;
	}

private void scaleAnimation(final float animationScaleStart, final float animationScaleEnd)
{
	if(getDialog() == null)
	{
		return;
	}
	View decorView = this.getDialog().getWindow().getDecorView();
	if(decorView == null)
	{
		Log.e(TAG, "cancelling animation due to null DecorView");
		return;
	}
	// Scale and alpha share one range, so the dialog fades while it grows or shrinks.
	ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
		decorView,
		PropertyValuesHolder.ofFloat("scaleX", animationScaleStart, animationScaleEnd),
		PropertyValuesHolder.ofFloat("scaleY", animationScaleStart, animationScaleEnd),
		PropertyValuesHolder.ofFloat("alpha", animationScaleStart, animationScaleEnd));
	scaleAnimator.setDuration(250);
	// Only the exit run gets the listener, and it dismisses only when the 250 ms animation ends,
	// so the shrink stays visible.
	if(isAnimationExiting(animationScaleStart, animationScaleEnd))
	{
		scaleAnimator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator)
			{

			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				AccountSelectionDialogFragment.this.dismiss();
			}

			@Override
			public void onAnimationCancel(Animator animator)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{

			}
		});

	}
	scaleAnimator.start();
}

@SuppressWarnings("UnusedDeclaration")
public static AccountSelectionDialogFragment newInstance()
{
	return new AccountSelectionDialogFragment();
}

public void setThemeOnView()
{
}

@Override
public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);

	// newInstance passes no arguments; the list comes from the validator singleton instead.
	mMrdcValidator = MrdcValidator.getInstance();
	mAccountData = mMrdcValidator.getAccountList();
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{
	View rootView = inflater.inflate(R.layout.dialog_fragment_account_selection_list, container, false);
	mUnbinder = ButterKnife.bind(this, rootView);
	// Unregistered in onDestroyView, so onAccountsLoaded only runs while the list view exists.
	ObserverBus.getInstance().registerToDefault(this);
	try
	{
		// A missing dialog or window throws here; the error is logged and sent to Bugsnag instead
		// of stopping view creation.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}
	catch(NullPointerException nullError)
	{
		Log.d(TAG, "Exception requesting no title feature: " + nullError.getMessage());
		Bugsnag.notify(nullError);
	}
	// Looked up directly rather than through the bindings, and both must be set before
	// showAccountList uses them.
	mSpinner = (SpinKitView) rootView.findViewById(R.id.accountSelectionSpinKit);
	mAccountListView = (ListView) rootView.findViewById(R.id.accountListListView);
	//reload info
	showAccountList();
	setThemeOnView();
	return rootView;
}

@Override
public void onDestroyView()
{
	super.onDestroyView();
	mUnbinder.unbind();
	ObserverBus.getInstance().unregisterFromDefault(this);
	// Cancels a selection still inside its 250 ms delay, so it cannot post an event or animate a
	// dialog whose view is gone.
	mHandler.removeCallbacks(mPendingSelection);
	mPendingSelection = null;
}

@Override
public void onResume()
{
	super.onResume();

	Window window = getDialog().getWindow();
	// Stretches the window to the full screen in both directions.
	window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	window.setGravity(Gravity.CENTER);
}

@Override
public void onStart()
{
	super.onStart();
	// Runs the entry animation each time the dialog starts, from invisible to full size.
	scaleAnimation(0.0f, 1.0f);
}

private void showAccountList()
{
	if(mAccountData != null)
	{
		// The current account goes to the adapter with the list; onAccountClicked later asks the
		// adapter to unselect it.
		mPreviouslySelectedAccount = mMrdcValidator.getAccount();
		MrdcAccountListAdapter mMrdcAccountListAdapter = new MrdcAccountListAdapter(
			getActivity(),
			mAccountData,
			mPreviouslySelectedAccount);
		mAccountListView.setAdapter(mMrdcAccountListAdapter);
		// The spinner is hidden and the list shown only once data exists.
		mSpinner.setVisibility(View.GONE);
		mAccountListView.setVisibility(View.VISIBLE);
	}
	else
	{
		Log.e(TAG, "account list is null");
	}
}

@OnItemClick(R.id.accountListListView)
public void onAccountClicked(View view, final int position)
{
	// The list's item listener has no debounce, so this guard is what stops a second tap from
	// queuing a second event.
	if(mPendingSelection != null)
	{
		return;
	}
	//show cool pressed effect then move on with life
	((MrdcAccountListAdapter) mAccountListView.getAdapter()).unselectPreviouslySelectedAccount();
	view.setBackgroundColor(getResources().getColor(R.color.mrdc_account_selection_pressed));
	Runnable showAmountPicker = new Runnable()
	{
		@Override
		public void run()
		{
			// The account is read from mAccountData by position when the runnable fires, not at
			// tap time.
			RdcAccountEntity selectedAccount = mAccountData.get(position);
			ObserverBus.getInstance().postToDefault(new AccountSelectedEvent(selectedAccount));
			scaleAnimation(1.0f, 0.0f);
		}
	};
	// The 250 ms delay lets the pressed colour show before the event is posted and the exit
	// animation starts. Closing the dialog in the meantime cancels the runnable.
	mPendingSelection = showAmountPicker;
	mHandler.postDelayed(showAmountPicker, 250);
}

@OnClick(R.id.accountSelectionDialogCloseButton)
public void onCloseButtonClicked()
{
	//just dismiss the dialog
	mHandler.removeCallbacks(mPendingSelection);
	// The exit animation dismisses the dialog when it ends; no AccountSelectedEvent is posted.
	scaleAnimation(1.0f, 0.0f);
}

@org.greenrobot.eventbus.Subscribe
public void onAccountsLoaded(AccountsLoadedEvent event)
{
	// Fetches the list from the validator again instead of taking it from the event, then refills
	// and shows it.
	mAccountData = mMrdcValidator.getAccountList();
	showAccountList();
}

}
