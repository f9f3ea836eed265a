/*
 * Bridges the web layer's navigation menu to native code. Web messages are parsed into
 * DrawerEvents and posted sticky on the default ObserverBus, and this object subscribes to that
 * same bus. On a SELECTED event it closes any open native sub-view, watches for a logoff route,
 * and then uses the first item either to open a UI module through JavaScript or to reply to the
 * web layer under the message instance ID saved by onMessage. ADD events prune older
 * menu-navigation callbacks. The static nativeContentOpen flag follows the show and close sub-view
 * events.
 */
package com.q2.app.core.web;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.DrawerEvent;
import com.q2.app.core.events.core.RunJavascriptEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.events.nav.CloseSubViewEvent;
import com.q2.app.core.events.nav.ShowSubViewEvent;
import com.q2.app.core.models.DrawerItem;
import com.q2.app.core.mrdc.MrdcValidator;
import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.module_interfaces.BaseExtension;
import com.q2.sdk_interfaces.UIModule;

import org.greenrobot.eventbus.Subscribe;

import java.util.Hashtable;

public class MenuExtension extends BaseExtension {
    private static final String TAG = "MenuExtension";
    private static String name = "menu";
    private Gson gson = new Gson();
    private Context context;
    /**
     * Saved by onMessage so that onEvent can reply to the last web message; it stays 0 until a
     * message arrives.
     */
    private int messageInstanceID = 0;
    /**
     * Static, so every MenuExtension instance shares it: true after a ShowSubViewEvent, false
     * after a CloseSubViewEvent or a menu selection that closes the native content.
     */
    public static Boolean nativeContentOpen = false;

    public MenuExtension(Context context, WebView webView) {
        super(name, webView);
        this.context = context;
        // Subscribe to the Events Bus
        ObserverBus.getInstance().registerToDefault(this);
    }

    @Override
    public void onMessage(int messageInstanceID, String messageJSON) {
        // this method is called when a message is posted from the Web
        // Layer to us ( the Native Layer )

        // Broadcast the drawer event
        DrawerEvent event = gson.fromJson(messageJSON, DrawerEvent.class);
        logDrawerItems(event);

        // A sticky post keeps this event on the bus, so subscribers that register later still
        // receive the latest drawer state.
        ObserverBus.getInstance().postStickyToDefault(event);

        // store the Message Instance ID
        this.messageInstanceID = messageInstanceID;
    }

    @Subscribe
    public void onEvent(DrawerEvent event) {
        // We are listening for Menu Selection Events

        //since we are changing nodes, close any native (MRDC) content currently open
        if (event.getAction() == DrawerEvent.Action.SELECTED) {
            // A new selection first tears down native content: the MRDC validator's account list
            // is cleared, its instance is reset, and a CloseSubViewEvent(false) is posted.
            if (nativeContentOpen) {
                nativeContentOpen = false;
                MrdcValidator validator = MrdcValidator.getInstance();
                if (validator != null) {
                    validator.setAccountList(null);
                    validator.resetValidatorInstance();
                }
                ObserverBus.getInstance().postToDefault(new CloseSubViewEvent(false));
            }
            if (event.getDrawerItems() != null &&
                    event.getDrawerItems().size() > 0) {


                // Stays empty unless the loop finds a logoff item; the first match sets the logoff
                // reply and stops the scan.
                String jsonResponse = "";

                // Check for a logoff
                for (DrawerItem item: event.getDrawerItems()) {
                    if (item != null &&
                            item.getRoute() != null &&
                            item.getRoute().contentEquals("logoff")) {

                        // Announce user has been logged off
                        ObserverBus.getInstance().postToDefault(new LoginEvent(LoginEvent.LoginAction.LOGGEDOFF));

                        jsonResponse = "{ \"route\": \"logoff\" }";
                        break;
                    }
                }


                // Send to WebView
                DrawerItem item = event.getDrawerItems().get(0);

                // Only the first item decides the navigation, even when the logoff match was a
                // later item.
                if (item != null) {

                    boolean hasInterrupts = (item.getInterrupts() != null && item.getInterrupts().size() > 0);
                    String route = item.getRoute();

                    //for shared JS, determine if item route is a module
                    boolean isModule = isModule(route);

                    // A route that names a UI module and carries no interrupts opens in the web
                    // layer through __MOB.modules.open, with the route JSON-quoted and the item
                    // serialized; no reply is posted on this path.
                    if (!hasInterrupts & isModule) {
                        ObserverBus.getInstance().postToDefault(new RunJavascriptEvent(
                                "__MOB.modules.open(" + gson.toJson(route) + "," + item.getItemAsJsonString(context) + ");"));
                    } else {
                        // Check for a logoff
                        if (!jsonResponse.contains("logoff")) {
                            // Without a logoff the reply names the node, e.g. nodeId 12 and
                            // parentNodeId 3 give { "nodeId": 12, "parentNodeId": 3 }; with a
                            // logoff the logoff reply is kept.
                            jsonResponse =
                                    "{ \"nodeId\": " +
                                            item.getNodeId() +
                                            ", \"parentNodeId\": " +
                                            item.getParentNodeId() +
                                            " }";
                        }
                        // post the message
                        postMessage(messageInstanceID, jsonResponse, false);
                    }
                }
            }
        }else if(event.getAction() == DrawerEvent.Action.ADD) {
            // Adding menu items prunes the inherited callbacks map so that only the newest
            // goToMenu callback remains.
            cleanupMenuCallbacks();
        }
    }


    // Keeps only the newest menu-navigation callback along with all other callbacks
    private void cleanupMenuCallbacks() {
        Hashtable<Integer, String> temp = new Hashtable<>();

        // Example: callbacks {1: goToMenu, 4: goToMenu, 2: other} give a maximum of 4, so 4 and 2
        // are kept and 1 is dropped; with no goToMenu callback the maximum stays 0 and every entry
        // passes the second test, so nothing changes.
        int maxSelectedMenuId = 0;
        for (Integer id : callbacks.keySet()) {
            //get highest id among the menu-navigation callbacks
            if (callbacks.get(id).contains("window.goToMenu(data[\"nodeId\"]") && id > maxSelectedMenuId) {
                maxSelectedMenuId = id;
            }
        }

        for (Integer id : callbacks.keySet()) {

            if (id == maxSelectedMenuId){
                temp.put(id, callbacks.get(id));
            }else if (!callbacks.get(id).contains("window.goToMenu(data[\"nodeId\"]")) {
                temp.put(id, callbacks.get(id));
            }
        }

        // Building a new table and swapping it in avoids removing entries from callbacks while its
        // key set is being iterated.
        callbacks = temp;
    }

    /**
     * True only when SdkModuleStore returns a UIModule for the route; a null route, a null result,
     * a ClassCastException or a ClassNotFoundException all count as not a module.
     */
    private boolean isModule(String route) {
        if (route == null)
            return false;
        UIModule uiModule = null;
        try {
            //check if the supplied name is a module
            uiModule = SdkModuleStore.INSTANCE.getUIModule(route);
        } catch (ClassCastException | ClassNotFoundException e) {
            //no modules found, continue loading as normal
            Log.d(TAG, "No UIModule found");
        }

        return uiModule != null;
    }

    /**
     * Logs only: for each non-null item with a nonzero unread count it logs the event action and
     * the count.
     */
    private void logDrawerItems(DrawerEvent drawerEvent){

        for (DrawerItem item: drawerEvent.getDrawerItems()) {

            if (item != null) {

                // Unread Count only logged if non-zero
                int unreadCount = item.getUnreadCount();
                if (unreadCount != 0) {

                    Log.d(TAG, "Event Action:" + drawerEvent.getAction().toString());

                    Log.d(TAG, "Unread Count: " + item.getUnreadCount());
                }
            }
        }
    }

    /**
     * These two handlers keep nativeContentOpen in step with native sub-views, so onEvent knows
     * whether it must close one before navigating.
     */
    @Subscribe
    public void onShowSubViewEvent(ShowSubViewEvent event) {
        nativeContentOpen = true;
    }

    @Subscribe
    public void onCloseSubViewEvent(CloseSubViewEvent event) {
        nativeContentOpen = false;
    }

}
