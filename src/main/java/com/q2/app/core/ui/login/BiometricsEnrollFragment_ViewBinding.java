/*
 * Binds views from an inflated layout into BiometricsEnrollFragment's package-private fields, then
 * wires the cancel and enroll buttons to cancelClicked and enrollClicked. unbind reverses this by
 * nulling all eight fields and removing both listeners, and it may be called only once.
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

public class BiometricsEnrollFragment_ViewBinding implements Unbinder {
  private BiometricsEnrollFragment target;

  private View cancelButtonView;

  private View enrollButtonView;

  public BiometricsEnrollFragment_ViewBinding(BiometricsEnrollFragment target, View source) {
    this.target = target;

    // Throws if the id is absent or of another type; the quoted field name goes into that
    // exception's message, so a layout change surfaces here.
    target.background = Utils.findRequiredViewAsType(source, R.id.layout, "field 'background'", RelativeLayout.class);
    target.headerText = Utils.findRequiredViewAsType(source, R.id.headerText, "field 'headerText'", Q2TextView.class);
    target.heading1 = Utils.findRequiredViewAsType(source, R.id.heading1, "field 'heading1'", Q2TextView.class);
    target.paragraph1 = Utils.findRequiredViewAsType(source, R.id.paragraph1, "field 'paragraph1'", Q2TextView.class);
    target.heading2 = Utils.findRequiredViewAsType(source, R.id.heading2, "field 'heading2'", Q2TextView.class);
    target.paragraph2 = Utils.findRequiredViewAsType(source, R.id.paragraph2, "field 'paragraph2'", Q2TextView.class);
    View view;
    // The view is first looked up untyped because it serves both as the field value and as the
    // click target.
    view = Utils.findRequiredView(source, R.id.cancelButton, "field 'cancelButton' and method 'cancelClicked'");
    target.cancelButton = Utils.castView(view, R.id.cancelButton, "field 'cancelButton'", Q2Button.class);
    // Kept so unbind can still clear the listener after the fragment's field has been set to null.
    cancelButtonView = view;
    // DebouncingOnClickListener ignores a click that comes right after another one, so double taps
    // do not post the events twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.enrollButton, "field 'enrollButton' and method 'enrollClicked'");
    target.enrollButton = Utils.castView(view, R.id.enrollButton, "field 'enrollButton'", Q2Button.class);
    enrollButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enrollClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BiometricsEnrollFragment target = this.target;
    // Clearing target before the fields makes a repeated unbind throw rather than act on views a
    // second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.headerText = null;
    target.heading1 = null;
    target.paragraph1 = null;
    target.heading2 = null;
    target.paragraph2 = null;
    target.cancelButton = null;
    target.enrollButton = null;

    // Removing the listeners breaks the link from the views back to the fragment through the
    // anonymous click classes.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    enrollButtonView.setOnClickListener(null);
    enrollButtonView = null;
  }
}
