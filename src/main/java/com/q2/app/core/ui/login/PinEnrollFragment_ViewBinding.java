/*
 * Fills PinEnrollFragment's bound fields from an inflated view and routes the cancel and create
 * buttons to cancelTouch and createPin. The constructor does all lookups at once, and each is
 * required, so a missing id or wrong view type stops binding with an error naming the field.
 * unbind reverses it: it nulls the fields, detaches the click listeners and forbids a second call.
 */
package com.q2.app.core.ui.login;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.q2.app.core.R;
import com.q2.q2_ui_components.widgets.Q2Button;
import com.q2.app.core.views.Q2TextView;

public class PinEnrollFragment_ViewBinding implements Unbinder
{
    private PinEnrollFragment target;
    /**
     * The two button views are kept so unbind can detach their listeners after the fragment's
     * fields have been cleared.
     */
    private View cancelButtonView;
    private View createButtonView;

    public PinEnrollFragment_ViewBinding(final PinEnrollFragment target, View source)
    {
        this.target = target;

        View view;
        target.background = Utils.findRequiredViewAsType(source, R.id.layout, "field 'background'", RelativeLayout.class);
        target.headerText = Utils.findRequiredViewAsType(source, R.id.headerText, "field 'headerText'", Q2TextView.class);
        target.heading1 = Utils.findRequiredViewAsType(source, R.id.heading1, "field 'heading1'", Q2TextView.class);
        target.paragraph1 = Utils.findRequiredViewAsType(source, R.id.paragraph1, "field 'paragraph1'", Q2TextView.class);
        target.heading2 = Utils.findRequiredViewAsType(source, R.id.heading2, "field 'heading2'", Q2TextView.class);
        target.paragraph2 = Utils.findRequiredViewAsType(source, R.id.paragraph2, "field 'paragraph2'", Q2TextView.class);
        target.heading3 = Utils.findRequiredViewAsType(source, R.id.heading3, "field 'heading3'", Q2TextView.class);
        target.paragraph3 = Utils.findRequiredViewAsType(source, R.id.paragraph3, "field 'paragraph3'", Q2TextView.class);
        // One lookup serves both the field and the click handler, and the description names both
        // so a lookup error points at either use.
        view = Utils.findRequiredView(source, R.id.cancelButton, "field 'cancelButton' and method 'cancelTouch'");
        target.cancelButton = Utils.castView(view, R.id.cancelButton, "field 'cancelButton'", Q2Button.class);
        cancelButtonView = view;
        // ButterKnife's debouncing listener drops a click that comes before the previous one has
        // finished being handled, so a fast double tap posts the cancel events only once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.cancelTouch();
            }
        });
        view = Utils.findRequiredView(source, R.id.createButton, "field 'createButton' and method 'createPin'");
        target.createButton = Utils.castView(view, R.id.createButton, "field 'createButton'", Q2Button.class);
        createButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.createPin();
            }
        });
    }

    @Override
    public void unbind()
    {
        // The target is copied and then set to null, so any later unbind sees null and throws
        // instead of clearing twice.
        PinEnrollFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.background = null;
        target.headerText = null;
        target.heading1 = null;
        target.paragraph1 = null;
        target.heading2 = null;
        target.paragraph2 = null;
        target.heading3 = null;
        target.paragraph3 = null;
        target.cancelButton = null;
        target.createButton = null;

        // Clearing the listeners stops the views from holding listeners that still reference the
        // fragment after the bindings are gone.
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
        createButtonView.setOnClickListener(null);
        createButtonView = null;
    }
}
