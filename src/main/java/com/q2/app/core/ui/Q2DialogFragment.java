package com.q2.app.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

/**
 * Base for app dialog fragments, the DialogFragment counterpart of Q2Fragment: logs the main
 * lifecycle callbacks under the tag the subclass supplies.
 */
public abstract class Q2DialogFragment extends DialogFragment {

    private String dialogFragmentTAG;

    /**
     * Called once, from onAttach; the value is then the Log tag for every callback of this
     * instance.
     */
    protected abstract String setDialogFragmentTAG();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The tag is read here, so onAttach must run before any other lifecycle logging uses it.
        this.dialogFragmentTAG = setDialogFragmentTAG();
        Log.d(dialogFragmentTAG, "onAttach called");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(dialogFragmentTAG, "onCreate called");
    }

    @Override
    public void onDestroyView() {
        // Logs before calling super, so the entry comes before the view is torn down.
        Log.d(dialogFragmentTAG, "onDestroyView called");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d(dialogFragmentTAG, "onDetach called");
        super.onDetach();
    }
}
