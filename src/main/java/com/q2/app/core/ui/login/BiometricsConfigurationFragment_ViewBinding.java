/*
 * Binds views from an inflated layout into BiometricsConfigurationFragment's package-private
 * fields and wires the two buttons' clicks to cancelTouch and gotoSettings. unbind reverses this:
 * it nulls the fields and clears both listeners.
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

public class BiometricsConfigurationFragment_ViewBinding implements Unbinder {
  private BiometricsConfigurationFragment target;

  private View cancelButtonView;

  private View settingsButtonView;

  public BiometricsConfigurationFragment_ViewBinding(BiometricsConfigurationFragment target,
      View source) {
    this.target = target;

    // Throws if the id is missing from the layout or the view is not of the given type; the quoted
    // description appears in that exception's message.
    target.background = Utils.findRequiredViewAsType(source, R.id.layout, "field 'background'", RelativeLayout.class);
    target.heading1 = Utils.findRequiredViewAsType(source, R.id.heading1, "field 'heading1'", Q2TextView.class);
    target.paragraph1 = Utils.findRequiredViewAsType(source, R.id.paragraph1, "field 'paragraph1'", Q2TextView.class);
    View view;
    // The raw view is kept so unbind can clear its click listener after the fragment's field is
    // nulled.
    view = Utils.findRequiredView(source, R.id.cancelButton, "field 'cancelButton' and method 'cancelTouch'");
    target.cancelButton = Utils.castView(view, R.id.cancelButton, "field 'cancelButton'", Q2Button.class);
    cancelButtonView = view;
    // DebouncingOnClickListener ignores a click that arrives right after another one, so rapid
    // taps do not launch the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelTouch();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsButton, "field 'settingsButton' and method 'gotoSettings'");
    target.settingsButton = Utils.castView(view, R.id.settingsButton, "field 'settingsButton'", Q2Button.class);
    settingsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoSettings();
      }
    });
  }

  @Override
  public void unbind() {
    BiometricsConfigurationFragment target = this.target;
    // Clearing target first makes any later unbind call throw instead of touching views a second
    // time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.heading1 = null;
    target.paragraph1 = null;
    target.cancelButton = null;
    target.settingsButton = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // classes.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    settingsButtonView.setOnClickListener(null);
    settingsButtonView = null;
  }
}
