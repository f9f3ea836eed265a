/*
 * Loads remote deposit history and splits it up for the drawer's tabs. loadDepositHistory shows
 * the spinner and enqueues a Retrofit call with a DepositHistoryResponse callback that is given
 * this presenter. onHistoryLoaded rebuilds three lists: all items, items whose status is
 * "submitted" and items whose status is "accepted", ignoring case. getListForDisplay copies the
 * list that matches the fragment's tab state into one shared display list, and
 * filterDepositHistory narrows that list by substring and tells the view whether to show the list
 * or the no-history text. unbindView cancels the call and drops the view.
 */
package com.q2.app.core.mrdc.DepositHistory;

import com.q2.app.ws.ServiceBuilder;
import com.q2.app.ws.ServiceCalls;
import com.q2.app.ws.models.RdcHistoryEntity;
import com.q2.app.ws.models.RdcInfoResponseEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;

public class DepositHistoryPresenter
{
    private ArrayList<DepositHistoryItem> mFullDepositHistoryList;

    private ArrayList<DepositHistoryItem> mSubmittedDepositList;
    private ArrayList<DepositHistoryItem> mAcceptedDepositList;

    /**
     * Reused by every getListForDisplay call and returned by reference, so each call overwrites
     * what earlier callers were given; the adapter copies it for that reason.
     */
    private ArrayList<DepositHistoryItem> mDisplayList;

    private DepositHistoryDrawerFragment mView;
    /**
     * Holds at most one request at a time; it is cancelled on reload and on unbindView.
     */
    private Call<RdcInfoResponseEntity> call;

    public DepositHistoryPresenter(DepositHistoryDrawerFragment v)
    {
        mFullDepositHistoryList = new ArrayList<>();

        mSubmittedDepositList = new ArrayList<>();
        mAcceptedDepositList = new ArrayList<>();

        mDisplayList = new ArrayList<>();
        this.mView = v;
    }

    private void clearHistoryLists(){
        mFullDepositHistoryList.clear();
        mSubmittedDepositList.clear();
        mAcceptedDepositList.clear();
    }

    /**
     * An empty result shows the no-history text, and any other result shows the list.
     */
    private synchronized void determineIfHistoryShouldBeVisible(List<DepositHistoryItem> filteredList){
        if(filteredList.size() == 0)
            mView.showNoAvailableHistoryText();
        else
            mView.showDepositHistory();

    }

    public List<DepositHistoryItem> filterDepositHistory(String queryText){
        List<DepositHistoryItem> filteredList = new ArrayList<>();

        // An empty query returns the shared display list itself rather than a new list.
        if(queryText.isEmpty()){
            determineIfHistoryShouldBeVisible(getListForDisplay());
            return getListForDisplay();
        }

        for(DepositHistoryItem item: getListForDisplay()){

            // The match is a case-sensitive substring test on the item's toString. For example,
            // the query "12" keeps every item whose string contains "12".
            if(item.toString().contains(queryText))
                filteredList.add(item);
        }

        determineIfHistoryShouldBeVisible(filteredList);

        return filteredList;
    }

    /**
     * Requires a bound view, because the state is read from mView; after unbindView, mView is
     * null.
     */
    public synchronized List<DepositHistoryItem> getListForDisplay() throws IllegalStateException
    {
        int viewState = mView.getViewState();

        mDisplayList.clear();

        switch(viewState)
        {
            case DepositHistoryDrawerFragment.ALL_HISTORY_STATE:

                mDisplayList.addAll(mFullDepositHistoryList);
                break;

            case DepositHistoryDrawerFragment.SUBMITTED_HISTORY_STATE:

                mDisplayList.addAll(mSubmittedDepositList);
                break;

            case DepositHistoryDrawerFragment.ACCEPTED_HISTORY_STATE:

                mDisplayList.addAll(mAcceptedDepositList);
                break;

            default:
                throw new IllegalStateException("DepositHistoryDrawerFragment has reached an undefined State");

        }

        return mDisplayList;
    }

    public DepositHistoryDrawerFragment getView(){
        return mView;
    }

    public synchronized void loadDepositHistory()
    {
        mView.showLoadSpinner();

        Retrofit main = ServiceBuilder.getMainService();
        // A pending request is cancelled before the new one is created, so only the latest request
        // stays active.
        if(call != null)
            call.cancel();

        call = main.create(ServiceCalls.class).getRdcHistoryInfo();
        call.enqueue(new DepositHistoryResponse(this));
    }

    public synchronized void onDepositHistoryLoadFailure()
    {
        mView.showDepositHistoryFailureMessage();
    }

    public synchronized void onHistoryLoaded(List<RdcHistoryEntity> entityList)
    {
        // mView is null after unbindView, so results that arrive then are not applied.
        if(null != mView)
        {
            mView.hideLoadSpinner();
            parseHistoryLists(entityList);
            // Passes the full list, whose size alone decides whether rows or the no-history text
            // are shown.
            mView.initDepositHistoryListView(mFullDepositHistoryList);

        }
    }

    private void parseHistoryLists(List<RdcHistoryEntity> entityList){
        clearHistoryLists();

        for(RdcHistoryEntity entity: entityList){

            DepositHistoryItem item = new DepositHistoryItem(entity);

            mFullDepositHistoryList.add(item);

            // Items with any other status appear only in the full list, under the All tab.
            if(item.getStatus().equalsIgnoreCase("submitted"))
                mSubmittedDepositList.add(item);
            else if(item.getStatus().equalsIgnoreCase("accepted"))
                mAcceptedDepositList.add(item);

        }
    }

    public void onSystemError(String error_message){
        mView.showSystemError(error_message);
    }

    /**
     * Cancels the request before the view is dropped, so the fragment no longer receives updates
     * from it.
     */
    public synchronized void unbindView()
    {
        if(call != null)
        {
            call.cancel();
            call = null;
        }

        mView = null;
    }
}
