/*
 * Attaches PinCaptureFragment's view fields and click handlers to an inflated layout. Each
 * required view is found by id and cast to its field type, and the close button and overlay get
 * debounced click listeners that call closeModal and successClosing. unbind reverses all of this
 * and can run once only.
 */
package com.q2.app.core.ui.login;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.q2.app.core.R;
import com.q2.app.core.views.Q2EditText;
import com.q2.app.core.views.Q2TextView;

public class PinCaptureFragment_ViewBinding implements Unbinder {
  private PinCaptureFragment target;

  /**
   * Holds the close button view so that unbind can detach its click listener.
   */
  private View view7f0a00c2;

  /**
   * Holds the overlay view so that unbind can detach its click listener.
   */
  private View view7f0a0246;

  public PinCaptureFragment_ViewBinding(final PinCaptureFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, with a message naming the field and the
    // method bound to it.
    view = Utils.findRequiredView(source, R.id.closeButton, "field 'closeButton' and method 'closeModal'");
    target.closeButton = Utils.castView(view, R.id.closeButton, "field 'closeButton'", LinearLayout.class);
    view7f0a00c2 = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so
    // closeModal does not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.closeModal();
      }
    });
    view = Utils.findRequiredView(source, R.id.overlay, "field 'overlay' and method 'successClosing'");
    target.overlay = Utils.castView(view, R.id.overlay, "field 'overlay'", LinearLayout.class);
    view7f0a0246 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.successClosing();
      }
    });
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", LinearLayout.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.layout, "field 'background'", RelativeLayout.class);
    target.headerText = Utils.findRequiredViewAsType(source, R.id.headerText, "field 'headerText'", Q2TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", Q2TextView.class);
    target.errorView = Utils.findRequiredViewAsType(source, R.id.errorView, "field 'errorView'", Q2TextView.class);
    target.code1 = Utils.findRequiredViewAsType(source, R.id.code1, "field 'code1'", Q2EditText.class);
    target.code2 = Utils.findRequiredViewAsType(source, R.id.code2, "field 'code2'", Q2EditText.class);
    target.code3 = Utils.findRequiredViewAsType(source, R.id.code3, "field 'code3'", Q2EditText.class);
    target.code4 = Utils.findRequiredViewAsType(source, R.id.code4, "field 'code4'", Q2EditText.class);
  }

  @Override
  public void unbind() {
    PinCaptureFragment target = this.target;
    // Clearing target on the first call makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeButton = null;
    target.overlay = null;
    target.content = null;
    target.background = null;
    target.headerText = null;
    target.title = null;
    target.errorView = null;
    target.code1 = null;
    target.code2 = null;
    target.code3 = null;
    target.code4 = null;

    // Removing the listeners drops their references to the fragment along with the stored views.
    view7f0a00c2.setOnClickListener(null);
    view7f0a00c2 = null;
    view7f0a0246.setOnClickListener(null);
    view7f0a0246 = null;
  }
}
