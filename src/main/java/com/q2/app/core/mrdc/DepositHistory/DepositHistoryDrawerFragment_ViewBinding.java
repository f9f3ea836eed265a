/*
 * Connects the fragment's search bar, no-history text and spinner fields, and its text-change
 * handler, to views in its layout. The constructor finds each view by id, failing if a view is
 * missing or of the wrong type, and attaches a TextWatcher that forwards each text change to
 * onSearchTextChanged. unbind reverses this by clearing the fields and detaching the watcher, and
 * it throws if the bindings were already cleared.
 */
package com.q2.app.core.mrdc.DepositHistory;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.q2.app.core.R;

public class DepositHistoryDrawerFragment_ViewBinding implements Unbinder
{
    private DepositHistoryDrawerFragment target;

    private View searchBarView;
    private TextWatcher searchBarTextWatcher;

    @UiThread
    public DepositHistoryDrawerFragment_ViewBinding(final DepositHistoryDrawerFragment target, View source)
    {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent, and the description string names the field
        // and method in the error.
        view = Utils.findRequiredView(source, R.id.searchBarDepositHistory, "field 'mDepositHistorySearchBar' and method 'onSearchTextChanged'");
        target.mDepositHistorySearchBar = Utils.castView(view, R.id.searchBarDepositHistory, "field 'mDepositHistorySearchBar'", EditText.class);
        // The view and watcher are kept so that unbind can detach this exact listener.
        searchBarView = view;
        searchBarTextWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3)
            {

            }

            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3)
            {
                // Only onTextChanged forwards to the fragment; castParam converts the CharSequence
                // to Editable and throws if it is not one.
                target.onSearchTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onSearchTextChanged", 0, Editable.class));
            }

            @Override
            public void afterTextChanged(Editable p0)
            {

            }
        };
        ((TextView) view).addTextChangedListener(searchBarTextWatcher);

        target.mNoDepositHistoryTextView = Utils.findRequiredViewAsType(source, R.id.noDepositHistoryTextView, "field 'mNoDepositHistoryTextView'", TextView.class);

        target.mSpinner = Utils.findRequiredViewAsType(source, R.id.deposit_history_load_spinner, "field 'mSpinner'", SpinKitView.class);
    }

    @Override
    public void unbind()
    {
        DepositHistoryDrawerFragment target = this.target;
        if(target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first marks the bindings as cleared, so a repeat call reaches the
        // exception above.
        this.target = null;

        // After these fields are nulled, and once the watcher below is removed, further edits no
        // longer reach the fragment.
        target.mDepositHistorySearchBar = null;
        target.mNoDepositHistoryTextView = null;
        target.mSpinner = null;

        ((TextView) searchBarView).removeTextChangedListener(searchBarTextWatcher);
        searchBarTextWatcher = null;
        searchBarView = null;
    }
}
