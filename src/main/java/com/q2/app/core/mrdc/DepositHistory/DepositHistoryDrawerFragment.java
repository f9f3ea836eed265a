/*
 * Hosts the deposit history drawer: a search bar, a three-tab strip, a list, a no-history text and
 * a load spinner. It creates a presenter that holds it as its view, and an adapter that takes its
 * rows from that presenter. Selecting a tab sets mCurrentState, which the presenter reads to
 * choose the all, submitted or accepted list. A ShouldLoadDepositHistoryEvent from the bus clears
 * the rows and starts a fetch through the presenter, which later calls back into the show and hide
 * methods here. The fragment is registered on the bus from onStart to onStop, and onDestroyView
 * releases the presenter and adapter.
 */
package com.q2.app.core.mrdc.DepositHistory;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.ThemeRefreshEvent;
import com.q2.app.core.events.mrdc.ShouldLoadDepositHistoryEvent;
import com.q2.app.core.ui.Q2Fragment;
import com.q2.app.core.utils.SystemUtils;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class DepositHistoryDrawerFragment extends Q2Fragment
{
    private static final String TAG = "DepositHistoryFragment";

    /**
     * These values are also tab positions: setThemeOnView adds the tabs in the order all,
     * submitted, accepted, so tab 1 maps to SUBMITTED_HISTORY_STATE.
     */
    public static final int ALL_HISTORY_STATE = 0;
    public static final int SUBMITTED_HISTORY_STATE = 1;
    public static final int ACCEPTED_HISTORY_STATE = 2;

    private DepositHistoryPresenter mPresenter;
    private DepositHistoryAdapter mAdapter;
    private Unbinder mUnbinder;

    @BindView(R.id.searchBarDepositHistory)
    EditText mDepositHistorySearchBar;

    @BindView(R.id.noDepositHistoryTextView)
    TextView mNoDepositHistoryTextView;

    @BindView(R.id.deposit_history_load_spinner)
    SpinKitView mSpinner;

    private ConstraintLayout mCheckDepositHistoryBackground;
    private TabLayout mTabLayout;
    private RecyclerView mDepositHistoryRecyclerView;

    /**
     * The presenter reads this on every getListForDisplay call, and any value outside 0 to 2 makes
     * that call throw IllegalStateException.
     */
    private int mCurrentState = ALL_HISTORY_STATE; //determines what to load in the list.


    private TabLayout.OnTabSelectedListener createOnTabSelectedListener(TabLayout tabLayout) {
        return new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // A tab position outside 0 to 2 leaves mCurrentState unchanged, but the list is
                // still refreshed below.
                if(tabLayout.getSelectedTabPosition() == ALL_HISTORY_STATE){
                    mCurrentState = ALL_HISTORY_STATE;
                }
                else if(tabLayout.getSelectedTabPosition() == SUBMITTED_HISTORY_STATE){
                    mCurrentState = SUBMITTED_HISTORY_STATE;
                }
                else if(tabLayout.getSelectedTabPosition() == ACCEPTED_HISTORY_STATE){
                    mCurrentState = ACCEPTED_HISTORY_STATE;
                }

                // Reapplies the search text that is already typed, so the filter carries over to
                // the newly selected tab.
                mAdapter.switchState(mDepositHistorySearchBar.getText().toString());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
        };
    }


    public int getViewState(){
        return mCurrentState;
    }

    @Subscribe
    public void handleThemeRefresh(final ThemeRefreshEvent event){
        // The view is only touched on the UI thread, since bus subscribers may be called on
        // another thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setThemeOnView();
            }
        });
    }

    public void hideLoadSpinner(){
        mSpinner.setVisibility(View.GONE);
    }

    private boolean isDepositHistoryShowing(){
        return mDepositHistoryRecyclerView.getVisibility() == View.VISIBLE;
    }

    /**
     * list is used only for its size. The rows come from a new adapter that reads the presenter's
     * list for the current tab, so if the full list has items but the current tab has none, an
     * empty list is shown rather than the no-history text.
     */
    public void initDepositHistoryListView(List<DepositHistoryItem> list)
    {
        if(list.size() > 0) {
            mDepositHistoryRecyclerView.setVisibility(View.VISIBLE);
            mNoDepositHistoryTextView.setVisibility(View.GONE);
            // Replaces the adapter made in onCreate, so the rows reflect the lists the presenter
            // has just parsed.
            mAdapter = new DepositHistoryAdapter(mPresenter);
            mDepositHistoryRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
        else
            showNoAvailableHistoryText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The presenter holds this fragment as its view; onDestroyView releases both, so
        // onCreateView creates them anew when the view is recreated.
        mPresenter = new DepositHistoryPresenter(this);
        mAdapter = new DepositHistoryAdapter(mPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_deposit_history_right_drawer, container, false);
        // Must run before the search bar is used below, because binding is what assigns
        // mDepositHistorySearchBar, mNoDepositHistoryTextView and mSpinner.
        mUnbinder = ButterKnife.bind(this, view);
        if (mPresenter == null) {
            mPresenter = new DepositHistoryPresenter(this);
            mAdapter = new DepositHistoryAdapter(mPresenter);
        }

        mCheckDepositHistoryBackground = view.findViewById(R.id.rightRailBackground);

        mDepositHistoryRecyclerView = view.findViewById(R.id.depositCheckHistoryRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mDepositHistoryRecyclerView.setLayoutManager(linearLayoutManager);

        mTabLayout = view.findViewById(R.id.checkDepositTabs);
        // The tabs themselves are added later, in setThemeOnView; this only attaches the listener.
        mTabLayout.addOnTabSelectedListener(createOnTabSelectedListener(mTabLayout));

        // Hides the keyboard when the "next" action is pressed on the search bar.
        mDepositHistorySearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning true consumes the "next" action; any other action returns false and
                // gets default handling.
                if(actionId == EditorInfo.IME_ACTION_NEXT) {

                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    try {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } catch (NullPointerException e){
                        e.printStackTrace();
                    }
                    return true;
                }

                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the bound fields and removes the search text watcher. A second unbind throws, so
        // this must run once per binding.
        mUnbinder.unbind();
        // Cancels any pending request and clears the presenter's view reference; onHistoryLoaded
        // checks for that null, so late results no longer reach this fragment.
        mPresenter.unbindView();
        mPresenter = null;
        mAdapter = null;
        mTabLayout = null;
    }

    @OnTextChanged(value = R.id.searchBarDepositHistory,
            callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onSearchTextChanged(Editable editable){

        // Runs on every text change, filtering within the current tab.
        mAdapter.filter(editable.toString());

    }

    @Subscribe
    public void onShouldLoadDepositHistoryEvent(ShouldLoadDepositHistoryEvent event){
        // Empties the visible rows first; the presenter then shows the spinner and starts the
        // request.
        mAdapter.clearDepositHistoryDisplayList();
        mPresenter.loadDepositHistory();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with the unregister in onStop, so events sent while the fragment is stopped are
        // not received.
        ObserverBus.getInstance().registerToDefault(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ObserverBus.getInstance().unregisterFromDefault(this);
    }

    @Override
    protected String setFragmentTAG()
    {
        return TAG;
    }

    @Override
    public void setThemeOnView()
    {
        AppColors colors = Theme.getThemeColors(requireContext());

        // The tabs are rebuilt on every theme refresh; removing them first keeps exactly three
        // tabs, in state order.
        mTabLayout.removeAllTabs();
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string._t_all));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string._t_submitted));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string._t_accepted));
        mTabLayout.setSelectedTabIndicatorColor(SystemUtils.getColorFromColorString(colors.rightrailActiveTabBorderColor));
        int tabTextColor = SystemUtils.getColorFromColorString(colors.rightrailTextColor);
        // Selected and unselected tabs use the same text colour, so only the indicator colour
        // marks the selected tab.
        mTabLayout.setTabTextColors(
                tabTextColor,
                tabTextColor
        );

        mCheckDepositHistoryBackground.setBackgroundColor(SystemUtils.getColorFromColorString(colors.rightrailBackgroundColor));
        mNoDepositHistoryTextView.setTextColor(SystemUtils.getColorFromColorString(colors.rightrailLinkColor));
        mSpinner.setColor(SystemUtils.getColorFromColorString(colors.rightrailTextColor));
    }

    public void showDepositHistory()
    {
        // Changes visibility only when the list is hidden, so repeated calls make no further
        // changes.
        if(!isDepositHistoryShowing()){
            mDepositHistoryRecyclerView.setVisibility(View.VISIBLE);
            mNoDepositHistoryTextView.setVisibility(View.GONE);
        }
    }

    public void showDepositHistoryFailureMessage() {
    }

    /**
     * Hides both the list and the no-history text, so only the spinner shows while loading.
     */
    public void showLoadSpinner(){
        mNoDepositHistoryTextView.setVisibility(View.GONE);
        mDepositHistoryRecyclerView.setVisibility(View.GONE);
        mSpinner.setVisibility(View.VISIBLE);
    }

    public void showNoAvailableHistoryText(){
        mDepositHistoryRecyclerView.setVisibility(View.GONE);
        mNoDepositHistoryTextView.setVisibility(View.VISIBLE);
    }


    /**
     * Replaces the spinner with the no-history text; message is not displayed, and the list's
     * visibility is left as it was.
     */
    public void showSystemError(String message){

        hideLoadSpinner();
        mNoDepositHistoryTextView.setVisibility(View.VISIBLE);
    }
}
