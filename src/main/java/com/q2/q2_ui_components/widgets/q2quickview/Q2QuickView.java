/*
 * Shows a panel of account balances that peeks at 75dp and animates to its parent's full measured
 * height when the touch area or the dismiss button is tapped. Header, last-updated and dismiss
 * texts come from XML attributes read in init; initComponents then finds the views and applies
 * them, and setTheme colours everything from AppColors. addAccount appends inflated rows; setError
 * records an error and clears them, and toggleQuickView shows the error text on opening only while
 * an error is recorded. Both tap handlers and the animator listener share isOpen and isAnimating:
 * taps are ignored while an animation runs, and the open state flips only at its end.
 */
package com.q2.q2_ui_components.widgets.q2quickview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.q2.q2_ui_components.R;
import com.q2.q2_ui_components.theme.AppColors;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import logging.LogHolder;

public class Q2QuickView extends RelativeLayout {

    public interface QuickViewToggleListener {
        void onClose();
        void onOpen();
    }

    private static String TAG = "Q2QuickView";

    /**
     * Kept so addAccount can inflate rows later.
     */
    private Context context;

    /**
     * Stays null until setTheme is called; themeQuickView colours nothing while it is null, so the
     * layout's own colours show until then.
     */
    private AppColors theme;

    private String headerText;
    private String updatedText;
    private String dismissText;

    private RelativeLayout preview;
    private TextView headerView;
    private TextView updatedView;
    private Button dismissButton;

    private View touchToggle;

    private TextView indicator;
    private LinearLayout accountList;

    /**
     * isOpen starts false, the peeking state.
     */
    private boolean isOpen = false;
    private boolean isAnimating = false;
    /**
     * Decides, each time the panel opens, whether errorMessage is shown or hidden.
     */
    private boolean hasError = false;
    private TextView errorMessage;

    /**
     * 75dp in pixels, e.g. 150px at density 2; this is the peek height the panel closes to and
     * what getPeekHight returns.
     */
    private int closedHeight;

    private QuickViewToggleListener toggleListener;

    public Q2QuickView(Context context) {
        super(context);
        init(context, null);
    }

    public Q2QuickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Q2QuickView(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public Q2QuickView(Context context, AttributeSet attrs, int defStyle,
                       int other) {
        super(context, attrs, defStyle, other);
        init(context, attrs);
    }



    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        toggleListener = null;
        inflate(context, R.layout.quick_view_layout, this);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Q2QuickView);
        try {
            int n = ta.getIndexCount();
            // Only attributes that carry a value are listed, so any text not given stays null and
            // initComponents leaves the layout's own text in place.
            for (int i = 0; i < n; i++) {
                int attr = ta.getIndex(i);
                if (attr == R.styleable.Q2QuickView_headerText) {
                    headerText = ta.getString(attr);
                } else if (attr == R.styleable.Q2QuickView_updateText) {
                    updatedText = ta.getString(attr);
                } else if (attr == R.styleable.Q2QuickView_dismissText) {
                    dismissText = ta.getString(attr);
                }
            }
        } catch (Exception e )
        {
            LogHolder.tag(TAG).log(e.getMessage());
            e.printStackTrace();
        }
        finally {
            // Recycling in finally returns the TypedArray even if reading an attribute failed.
            ta.recycle();
        }

        // Must follow the attribute loop, because initComponents applies the three texts read
        // there.
        initComponents(context);
    }

    private void initComponents(Context context) {
        preview = findViewById(R.id.quick_view_preview);
        dismissButton = findViewById(R.id.quick_view_close_btn);

       if (dismissText != null)
       {
           dismissButton.setText(dismissText);
       }

        // Shares its logic with the touch area: taps during an animation are ignored, otherwise
        // the panel animates and the indicator turns.
        dismissButton.setOnClickListener((View v) -> {
            if (isAnimating) {
                return;
            }
            toggleQuickView();
            rotateIndicator();
        });

        headerView = findViewById(R.id.quick_view_header);
        if (headerText != null)
        {
            headerView.setText(headerText);
        }

        updatedView = findViewById(R.id.quick_view_last_updated);
        if (updatedText != null)
        {
            // The resource prefix is joined directly to the attribute text; setLastUpdatedText
            // later writes only the bare text, without this prefix.
            updatedView.setText(getResources().getString(R.string._t_mob_quick_view_last_updated_date)+updatedText);
        }

        closedHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics()));
        indicator = findViewById(R.id.quick_view_indicator);

        touchToggle = findViewById(R.id.quick_view_touch_area);
        touchToggle.setOnClickListener((View v) -> {
            if (isAnimating) {
                return;
            }
            toggleQuickView();
            rotateIndicator();
        });

        accountList = findViewById(R.id.quick_view_account_list);

        errorMessage = findViewById(R.id.quick_view_error_message);

        // theme is still null during construction, so this call colours nothing; colouring happens
        // once setTheme is called.
        themeQuickView();

        touchToggle.requestFocus();
    }

    private void rotateIndicator() {
        ValueAnimator animator;
        // isOpen still holds the state before the toggle, because toggleQuickView flips it only
        // when its animation ends; an open panel turns from -90 to 90 and a closed one from 90 to
        // -90, over the same 250ms.
        if (isOpen)
            animator = ValueAnimator.ofInt(-90, 90);
        else
            animator = ValueAnimator.ofInt(90, -90);

        animator.addUpdateListener(valueAnimator -> {
                int value = (Integer) valueAnimator.getAnimatedValue();
                indicator.setRotation(value);
        });
        animator.setDuration(250);
        animator.start();
    }

    private void themeAccounts() {
        // Colours only the rows present now; addAccount does not colour new rows, so they keep the
        // layout's colours until setTheme runs again.
        for (int acc = 0; acc < accountList.getChildCount(); acc++)
        {
            TextView accountTitle = accountList.getChildAt(acc).findViewById(R.id.quick_view_account_title);
            // Color.parseColor throws IllegalArgumentException if a theme colour string cannot be
            // parsed.
            accountTitle.setTextColor(Color.parseColor(theme.contentTextColor));

            TextView availableBalanceDescription = accountList.getChildAt(acc).findViewById(R.id.quick_view_account_available_balance_desc);
            availableBalanceDescription.setTextColor(Color.parseColor(theme.contentTextColor));

            TextView availableBalance = accountList.getChildAt(acc).findViewById(R.id.quick_view_account_available_balance);
            availableBalance.setTextColor(Color.parseColor(theme.contentTextColor));
        }
    }

    private void themeCloseBtn() {
        // The colours bundled as resources have no primary button colour: the submit button's
        // stands in until a downloaded theme supplies one.
        String primaryButtonColor = theme.primaryButtonColor != null ? theme.primaryButtonColor : theme.submitButtonColor;
        // At rest the button is filled with the content background and outlined by a 5px stroke in
        // the button colour; the pressed drawable swaps the two.
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setCornerRadius(3);
        normalDrawable.setColor(Color.parseColor(theme.contentBackgroundColor));
        normalDrawable.setStroke(5, Color.parseColor(primaryButtonColor));

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);
        pressedDrawable.setCornerRadius(3);
        pressedDrawable.setColor(Color.parseColor(primaryButtonColor));
        pressedDrawable.setStroke(5, Color.parseColor(theme.contentBackgroundColor));

        StateListDrawable selector = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the pressed entry must come
        // before the empty catch-all.
        selector.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        selector.addState(new int[] {}, normalDrawable);

        // Text colours swap the same way, so pressed text in the background colour stays readable
        // on the button-colour fill.
        ColorStateList stateList = new ColorStateList(new int[][]{
                new int[] { android.R.attr.state_pressed},
                new int[] {-android.R.attr.state_pressed}
        }, new int[] {
                Color.parseColor(theme.contentBackgroundColor),
                Color.parseColor(primaryButtonColor)
        });

        dismissButton.setBackground(selector);
        dismissButton.setTextColor(stateList);
    }

    private void themeQuickView() {
        if (theme != null) {
            preview.setBackgroundColor(Color.parseColor(theme.contentBackgroundColor));

            headerView.setTextColor(Color.parseColor(theme.contentTextColor));

            updatedView.setTextColor(Color.parseColor(theme.contentTextColor));

            indicator.setTextColor(Color.parseColor(theme.contentTextColor));

            themeAccounts();

            themeCloseBtn();
        }
    }

    private void toggleQuickView() {
        View preview = findViewById(R.id.quick_view_preview);
        // The parent's measured height is the open height, so the panel must be attached to a
        // parent that has been measured.
        final View parent = (View) getParent();
        isAnimating = true;
        ValueAnimator animator;
        if (isOpen) {
            // Closing runs from the parent's height down to closedHeight, showing the shadow and
            // hiding the dismiss button at once.
            animator = ValueAnimator.ofInt(parent.getMeasuredHeight(), closedHeight);
            findViewById(R.id.quick_view_shadow).setVisibility(View.VISIBLE);
            dismissButton.setVisibility(View.GONE);
            hideError();
            this.announceForAccessibility(getResources().getString(R.string._t_mob_a11y_quick_view_open));
        } else {
            findViewById(R.id.quick_view_shadow).setVisibility(View.GONE);
            dismissButton.setVisibility(View.VISIBLE);
            animator = ValueAnimator.ofInt(closedHeight, parent.getMeasuredHeight());
            // Opening shows the error text only if setError was called and no account has been
            // added since.
            if (hasError) {
                showError();
            } else {
                hideError();
            }
            this.announceForAccessibility(getResources().getString(R.string._t_mob_a11y_quick_view_close));
        }

        animator.addUpdateListener(valueAnimator -> {
            int value = (Integer) valueAnimator.getAnimatedValue();
            // Each frame writes the animated value into the preview's layout height, from
            // closedHeight (e.g. 150px) to the parent's height or back.
            preview.getLayoutParams().height = value;
            preview.requestLayout();
        });

        animator.setDuration(250);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // isOpen has not flipped yet, so this fires onClose as a closing animation starts;
                // onOpen fires in onAnimationEnd only after the flip.
                if(isOpen && toggleListener != null) {
                    toggleListener.onClose();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The state flips only when the animation ends; taps during the 250ms
                // animation are ignored until then.
                isOpen = !isOpen;
                isAnimating = false;
                // Focus returns to the touch area after each animation so accessibility services
                // land on the toggle.
                touchToggle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                touchToggle.requestFocus();
                if(isOpen && toggleListener != null) {
                    toggleListener.onOpen();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    public void addAccount(String title, String availableBalanceDesc, double availableBalance, Date updated) {
        // With no parent given, the row's root layout_ attributes are ignored and addView gives it
        // accountList's default layout params.
        View newAcc = inflate(context, R.layout.quick_view_account_layout, null);
        TextView newAccTitle = newAcc.findViewById(R.id.quick_view_account_title);
        newAccTitle.setText(title);

        TextView newAccAvailBalDesc = newAcc.findViewById(R.id.quick_view_account_available_balance_desc);
        newAccAvailBalDesc.setText(availableBalanceDesc);

        // Always formatted as US dollars, e.g. 1234.5 becomes "$1,234.50", whatever the device
        // locale.
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "US"));
        TextView newAccAvailBal = newAcc.findViewById(R.id.quick_view_account_available_balance);
        newAccAvailBal.setText(format.format(availableBalance));

        // Uses the device's default locale for the spelled-out month and a 12-hour clock with an
        // AM/PM marker.
        DateFormat dateFormat = new SimpleDateFormat("MMMM dd, hh:mma");
        TextView lastUpdated = newAcc.findViewById(R.id.quick_view_account_updated);
        lastUpdated.setText(getResources().getString(R.string._t_mob_quick_view_updated)+" "+dateFormat.format(updated));

        accountList.addView(newAcc);
        // Adding an account drops any recorded error and hides its message.
        clearError();
    }

    public void clearAccounts() {
        accountList.removeAllViews();
    }

    public void clearError() {
        hasError = false;
        hideError();
    }

    public String getLastUpdatedText() { return updatedText; }

    public int getPeekHight() { return closedHeight; }

    public String getTitle() {
        return headerText;
    }

    public void hideError() {
        errorMessage.setVisibility(View.GONE);
    }

    /**
     * Records the error and removes all rows but does not show the message; it appears when the
     * panel next opens or when showError is called.
     */
    public void setError(int code, String errorMsg) {
        hasError = true;
        errorMessage.setText(errorMsg);
        this.clearAccounts();
    }

    public void setLastUpdatedText(String title) {
        updatedText = title;
        // Replaces the whole line, unlike initComponents, which puts the resource prefix before
        // the attribute text.
        updatedView.setText(title);
    }

    /**
     * Colours the header, indicator, rows present now and dismiss button; it can be called again
     * to recolour.
     */
    public void setTheme(AppColors theme) {
        this.theme = theme;
        themeQuickView();
    }


    public void setTitle(String title){
        headerText = title;
        headerView.setText(title);
    }

    public void setToggleListener(QuickViewToggleListener listener) {
        toggleListener = listener;
    }

    public void showError() {
        errorMessage.setVisibility(View.VISIBLE);
    }
}
