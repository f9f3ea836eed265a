package com.q2.app.core.mrdc;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.q2.app.core.R;
import com.q2.app.ws.models.RdcAccountEntity;

import java.util.ArrayList;

/**
 * Rows of the deposit account selection list: account name and balance, with the account chosen
 * earlier shown in the pressed colour.
 */
public class MrdcAccountListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<RdcAccountEntity> accounts;
    private RdcAccountEntity previouslySelectedAccount;
    /**
     * The row now painted in the pressed colour, kept so its highlight can be cleared without
     * rebinding the list; null when no bound row holds it.
     */
    private View previouslySelectedView;

    public MrdcAccountListAdapter(Context context, ArrayList<RdcAccountEntity> accounts, RdcAccountEntity previouslySelectedAccount) {
        this.context = context;
        this.accounts = accounts;
        this.previouslySelectedAccount = previouslySelectedAccount;
    }

    /**
     * Drops the highlight of the earlier choice, so only the row just tapped shows as pressed.
     */
    public void unselectPreviouslySelectedAccount() {
        // The account is cleared as well, or getView would paint the highlight again the next time
        // rows are bound.
        previouslySelectedAccount = null;
        if (previouslySelectedView != null) {
            previouslySelectedView.setBackgroundColor(Color.TRANSPARENT);
            previouslySelectedView = null;
        }
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public RdcAccountEntity getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the colour of the position they showed before, which is why both
        // branches below set the background.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_mrdc_account, parent, false);
        RdcAccountEntity account = accounts.get(position);

        // Same precedence as the deposit screen's selector: account text, else the display text.
        String name = account.accountText != null && !account.accountText.isEmpty() ? account.accountText : account.display;
        ((TextView) row.findViewById(R.id.mrdcAccountNameText)).setText(name);
        ((TextView) row.findViewById(R.id.mrdcAccountBalanceText)).setText(account.balanceValue);

        // Accounts are matched by value (the account id), because a reload brings new objects.
        if (previouslySelectedAccount != null && account.value != null && !account.value.isEmpty()
                && account.value.equals(previouslySelectedAccount.value)) {
            row.setBackgroundColor(context.getResources().getColor(R.color.mrdc_account_selection_pressed));
            // Only one row is remembered. An account with a null or empty value is never
            // highlighted.
            previouslySelectedView = row;
        } else {
            row.setBackgroundColor(Color.TRANSPARENT);
            // A recycled row that held the highlight now shows another account. Dropping the
            // reference keeps unselectPreviouslySelectedAccount from clearing a row that is no
            // longer the chosen one.
            if (row == previouslySelectedView) {
                previouslySelectedView = null;
            }
        }
        return row;
    }
}
