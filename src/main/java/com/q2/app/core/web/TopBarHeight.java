package com.q2.app.core.web;

import android.content.Context;
import android.content.res.Resources;
import android.webkit.WebView;

import com.q2.module_interfaces.BaseExtension;

/**
 * Answers the page with the height of the system status bar in CSS pixels (dp), e.g. "24", so the
 * page can keep its top bar clear of the status bar when the app draws under it (translucent
 * status bar on the landing page). "0" when the platform does not say.
 */
public class TopBarHeight extends BaseExtension {
    private Context mContext;

    public TopBarHeight(Context context, WebView webView) {
        super("topBarHeight", webView);
        mContext = context;
    }

    @Override
    public void onMessage(int id, String message) {
        postMessage(id, String.valueOf(getStatusBarHeight()));
    }

    private int getStatusBarHeight() {
        Resources resources = mContext.getResources();
        // The dimension is looked up by name in the platform's resources. An id of 0 means the
        // platform does not define it.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId == 0) {
            return 0;
        }
        // Pixels are divided by density and rounded. For example, 63 px at density 2.625 gives 24.
        return Math.round(resources.getDimensionPixelSize(resourceId) / resources.getDisplayMetrics().density);
    }
}
