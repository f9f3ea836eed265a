/*
 * Opens the native check deposit screen when asked to start, provided the device has a back
 * camera, the nativeMrdc setting is true and no native content is already open.
 */
package com.q2.app.core.mrdc;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.nav.ShowSubViewEvent;
import com.q2.app.core.events.network.TranslucentStatusBarEvent;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.Camera;
import com.q2.app.core.utils.Settings;
import com.q2.app.core.web.MenuExtension;
import com.q2.sdk_interfaces.SdkUtils;
import com.q2.sdk_interfaces.UIModule;

import org.json.JSONException;
import org.json.JSONObject;

public class RdcUiModule implements UIModule {

    private SdkUtils sdkUtils;
    
    private boolean nativeMrdc = false;
    public RdcUiModule(SdkUtils sdkUtils) {
        this.sdkUtils = sdkUtils;
        JSONObject settings = Settings.getInstance().getAllSettings(sdkUtils.getApplicationContext());
        
        // A missing or non-boolean nativeMrdc key throws JSONException, so the native screen stays
        // disabled.
        try {
            nativeMrdc = settings.getBoolean("nativeMrdc");
        } catch (JSONException e) {
            // We got a bad setting...leave nativeMrdc false
        }
    }

    @Override
    public void start(final Activity callerActivity, JSONObject options, int code) {
    	if (Camera.hasBackCamera(callerActivity) && nativeMrdc && !MenuExtension.nativeContentOpen) {
    		// Set before the delayed post, so a second start call within the delay sees it and
    		// does nothing.
    		MenuExtension.nativeContentOpen = Boolean.TRUE;
    		Handler handler = new Handler(Looper.getMainLooper());
    		// After 300 ms on the main thread, posts the status-bar event first and then the event
    		// that shows MrdcTabsFragment.
    		handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	ObserverBus.getInstance().postToDefault(
        					new TranslucentStatusBarEvent(MainActivity.isStatusBarTranslucent, false));
	            	
        			ObserverBus.getInstance().postToDefault(
        					new ShowSubViewEvent(new MrdcTabsFragment(), true, 2));
	            }
    		}, 300);
		}
    }

    @Override
    public void stop() {

    }

}
