/*
 * Feeds deposit history rows to a RecyclerView. The adapter keeps its own copy of the items,
 * filled from the presenter when it is built and refilled whenever it filters. Each ViewHolder
 * applies theme colours once, when it is created, and each bind sets six text fields from one
 * item. Clearing and filtering replace the whole copy and signal a full data change rather than
 * per-item changes.
 */
package com.q2.app.core.mrdc.DepositHistory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.q2.app.core.R;
import com.q2.app.core.utils.SystemUtils;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;

import java.util.ArrayList;
import java.util.List;

public class DepositHistoryAdapter extends RecyclerView.Adapter<DepositHistoryAdapter.ViewHolder>{

    /**
     * The adapter's own copy of the rows. The presenter's getListForDisplay clears and refills one
     * shared list on every call, so the rows are copied here to keep them from changing under the
     * RecyclerView.
     */
    private List<DepositHistoryItem> mDisplayList;
    private DepositHistoryPresenter mPresenter;

    public DepositHistoryAdapter(DepositHistoryPresenter presenter){
        this.mDisplayList = new ArrayList<>();
        this.mPresenter = presenter;
        // The first rows depend on the fragment's tab state at this moment, because
        // getListForDisplay reads it.
        mDisplayList.addAll(presenter.getListForDisplay());
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView accountNameTextView;
        private TextView depositAmountTextView;
        private TextView userNameTextView;
        private TextView depositDateTextView;
        private TextView checkNumberTextView;
        private TextView confirmationNumberTextView;
        private View footerView;
        private RelativeLayout itemBackground;

        /**
         * Colours are read only here, so holders that already exist keep the colours they were
         * created with after a theme change.
         */
        ViewHolder(View itemView){
            super(itemView);
            AppColors colors = Theme.getThemeColors(itemView.getContext());

            itemBackground = itemView.findViewById(R.id.itemBackground);
            itemBackground.setBackground(SystemUtils.getDrawableFromColorString(colors.rightrailBackgroundColor));

            accountNameTextView = itemView.findViewById(R.id.accountNameTextView);
            accountNameTextView.setTextColor(SystemUtils.getColorFromColorString(colors.rightrailLinkColor));

            depositAmountTextView = itemView.findViewById(R.id.depositAmountTextView);
            depositAmountTextView.setTextColor(SystemUtils.getColorFromColorString(colors.rightrailLinkColor));

            userNameTextView = itemView.findViewById(R.id.usernameTextView);
            userNameTextView.setTextColor(SystemUtils.getColorFromColorString(colors.rightrailLinkColor));

            depositDateTextView = itemView.findViewById(R.id.depositDateTextView);
            depositDateTextView.setTextColor(SystemUtils.getColorFromColorString(colors.rightrailLinkColor));

            checkNumberTextView = itemView.findViewById(R.id.depositCheckNumberTextView);
            checkNumberTextView.setTextColor(SystemUtils.getColorFromColorString(colors.rightrailLinkColor));

            confirmationNumberTextView = itemView.findViewById(R.id.depositConfirmationNumberTextView);
            confirmationNumberTextView.setTextColor(SystemUtils.getColorFromColorString(colors.rightrailLinkColor));

            footerView = itemView.findViewById(R.id.footerView);
            footerView.setBackground(SystemUtils.getDrawableFromColorString(colors.rightrailDividerColor));

        }

        /**
         * position must be a valid index into list; the adapter passes mDisplayList, whose size is
         * what getItemCount reports, so the two stay in step.
         */
        private void bindView(List<DepositHistoryItem> list, int position){
            DepositHistoryItem item = list.get(position);
            accountNameTextView.setText(item.getAccountText());
            depositAmountTextView.setText(item.getAmount());
            userNameTextView.setText(item.getUsername());
            depositDateTextView.setText(item.getDepositDate());
            checkNumberTextView.setText(item.getCheckNumber());
            confirmationNumberTextView.setText(item.getTransactionId());
        }

    }

    /**
     * Empties only the adapter's copy; the presenter's lists are left intact, so a later filter
     * can refill the rows.
     */
    public void clearDepositHistoryDisplayList(){
        this.mDisplayList.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows with the presenter's result for this query under the current tab. The
     * presenter also switches between showing the list and the no-history text. An empty query
     * yields the whole list for that tab.
     */
    public void filter(String filterQuery){
        this.mDisplayList.clear();
        mDisplayList.addAll(mPresenter.filterDepositHistory(filterQuery));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() { return mDisplayList.size(); }

    /**
     * Runs filter with the search bar's current text, so a tab change keeps the typed query
     * applied to the newly chosen list.
     */
    public void switchState(String query){
        filter(query);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindView(mDisplayList, position);
    }

    /**
     *
     * Handles the creation of the ViewHolders inflation of the viewHolders layout.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches row views itself; parent is
        // passed only for layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_deposit_history, parent,false);
        return new ViewHolder(view);
    }

}
