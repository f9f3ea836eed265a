/*
 * Shows a dismissible tip banner at the top of the login layout, coloured from the active theme.
 * One shared instance holds the inflated banner and the activity it was added to, so showAppRate
 * must run before dismissSystemNotification or updateTheme have anything to act on. showAppRate
 * inflates and styles the banner, inserts it as the first child of the login_main_layout view and
 * fades it in. The close icon and dismissSystemNotification remove it from that same view and
 * clear the reference, and updateTheme recolours a banner that is still showing.
 */
package com.q2.app.core.views;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.q2.app.core.R;
import com.q2.app.core.ui.login.LoginBackgroundImageManager;
import com.q2.app.core.utils.Settings;
import com.q2.app.core.utils.SystemUtils;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;

import java.util.HashMap;

public class QuickTip  {
    private static final String TAG = "QuickTip";
    private ViewGroup mainView;
    private Activity activity;
    private static QuickTip instance;
    private AppColors appColors = null;

    private QuickTip () {}

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static QuickTip getInstance() {
        if (instance == null) {
            instance = new QuickTip();
        }

        return instance;
    }

    /**
     * Returns the top of the window's visible display frame, which is the status bar height in
     * pixels while the bar is shown.
     */
    private int getStatusBarHeight(Activity act) {
        Rect rectangle = new Rect();
        Window window = act.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    /**
     * Does nothing unless a banner is showing. The lookup goes through the activity stored by
     * showAppRate, so that activity's layout must hold the banner. Setting mainView to null makes
     * a second call a no-op.
     */
    public void dismissSystemNotification() {
        if (mainView != null) {
            mainView.removeAllViews();
            ViewGroup view = ((ViewGroup)(activity.getWindow().getDecorView().findViewById(android.R.id.content)).findViewById(R.id.login_main_layout));
            view.removeView(mainView);
            mainView = null;
        }
    }

    public void showAppRate(Activity act, String rateString) {
        appColors = Theme.getThemeColors(act);
        // Inflated without a parent, so the banner's own root layout params take effect only once
        // it is added below.
        mainView = (ViewGroup)act.getLayoutInflater().inflate(R.layout.quicktip, null);
        activity = act;

        ImageView dismiss = mainView.findViewById(R.id.dar_close);
        TextView message = mainView.findViewById(R.id.dar_rate_element);
        FrameLayout frameLayout = mainView.findViewById(R.id.quick_tip_frame_layout);
        // The drawable is cast to GradientDrawable so its fill can take the theme background
        // colour. The rounded border shape comes from the resource itself.
        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(act, R.drawable.quicktip_border_rounded);
        if (drawable != null) {
            drawable.setColor(SystemUtils.getColorFromColorString(appColors.quicktipBackgroundColor));
        }
        frameLayout.setBackground(drawable);
        // When there is a custom login background image, the frame gets a top margin of the status
        // bar height plus 15 pixels. For example, a 48-pixel bar gives 63, which places the tip
        // below the bar. The new params also make the frame wrap its content.
        if (LoginBackgroundImageManager.getInstance(act).isLoginBackgroundImageExist(appColors) || Settings.getInstance().isLoginBackgroundImageExist(act)) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, getStatusBarHeight(act) + 15, 0, 0);
            frameLayout.setLayoutParams(params);
        }
        message.setTextColor(SystemUtils.getColorFromColorString(appColors.quicktipTextColor));
        message.setText(rateString);
        dismiss.setColorFilter(SystemUtils.getColorFromColorString(appColors.quicktipTextColor));
        dismiss.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                dismissSystemNotification();
            }
        });

        // Index 0 makes the banner the first child of the login layout. Any failure here,
        // including a missing login layout, is logged and left as an error breadcrumb. The banner
        // is then not shown, but it stays stored in mainView.
        ViewGroup top = null;
        try {
            top = (((ViewGroup) (act.getWindow().getDecorView().findViewById(android.R.id.content)).findViewById(R.id.login_main_layout)));
            top.addView(mainView, 0);
            if (mainView != null) {
                Animation fadeIn = AnimationUtils.loadAnimation(act, android.R.anim.fade_in);
                mainView.startAnimation(fadeIn);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception fading in QuickTip window: " + e.getMessage());
            Bugsnag.leaveBreadcrumb("Exception fading in QuickTip window", new HashMap<String, Object>() {{
                put("message", e.getMessage());
            }}, BreadcrumbType.ERROR);
        }
        // Sends the colours through the shared recolouring path, which also keeps them for later
        // calls.
        if (appColors != null) {
            updateTheme(appColors);
        }
    }

    /**
     * Stores the colours even when no banner is showing. If one is showing, it recolours the
     * background, the close icon tint and the message text. The drawable is loaded through the
     * stored activity, so this relies on showAppRate having run.
     */
    public void updateTheme(AppColors colors) {
        appColors = colors;
        if (mainView != null) {
            ImageView dismiss = mainView.findViewById(R.id.dar_close);
            TextView message = mainView.findViewById(R.id.dar_rate_element);
            FrameLayout frameLayout = mainView.findViewById(R.id.quick_tip_frame_layout);
            GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.quicktip_border_rounded);
            if (drawable != null) {
                drawable.setColor(SystemUtils.getColorFromColorString(colors.quicktipBackgroundColor));
            }
            frameLayout.setBackground(drawable);
            dismiss.setColorFilter(SystemUtils.getColorFromColorString(colors.quicktipTextColor));
            message.setTextColor(SystemUtils.getColorFromColorString(colors.quicktipTextColor));
        }
    }
}
