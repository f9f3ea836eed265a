/*
 * Exposes native SDK modules to the web layer. JavaScript calls callModule to run a named method
 * on a method module and getModuleInfo to read a module's configuration; each call registers its
 * JavaScript callback under a fixed ID and answers through postMessage with a JSON envelope. Web
 * messages arriving through onMessage open a UI module instead: the payload's identifier, vendorId
 * and data are merged with the module's stored configuration. openModule then starts the module on
 * the main thread after registering a MainActivity callback, and that callback relays the activity
 * result back to the original message instance.
 */
package com.q2.app.core.web;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.q2.app.core.models.DrawerItem;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.q2_modules.SdkModuleConfig;
import com.q2.app.q2_modules.SdkModuleInfo;
import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.module_interfaces.BaseExtension;
import com.q2.sdk_interfaces.MethodModule;

import logging.LogHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class ModulesExtension extends BaseExtension {
    private static final String TAG = "ModulesExtension";
    private static String name = "modules";
    private Context context;

    /**
     * Fixed callback IDs for addCallback and postMessage: every callModule request registers and
     * replies under 1, and every getModuleInfo request under 2.
     */
    private static final int CALLBACK_OPEN_MODULE = 0;
    private static final int CALLBACK_CALL_MODULE_METHOD = 1;
    private static final int CALLBACK_GET_MODULE_INFO = 2;

    Boolean nativeMrdc = false;

    public ModulesExtension(Context context, WebView webView) {
        super(name, webView);
        this.context = context;
    }

    /**
     * Returns null for input that is not a JSON object; callers pass that null straight on.
     */
    private JSONObject getJsonObjectFromString( String inString ) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(inString);
        } catch ( JSONException exception ) {
            Log.d(TAG, "Unable to parse to JSONObject from String: " + inString);
        }
        return jsonObject;
    }

    /**
     * Returns an empty string, not null, when the identifier key is missing, so later lookups
     * receive "" as the identifier.
     */
    private String getIdentifier(JSONObject jsonObject) {
        String moduleIdentifier = "";
        try {
            moduleIdentifier = jsonObject.getString("identifier");
        }
        catch ( JSONException exception ) {
            Log.d(TAG, "Unable to parse route from JSONObject: " + jsonObject);
        }
        return moduleIdentifier;
    }

    /**
     * Builds the object handed to a UI module, e.g. {"data": {...}, "name": ..., "identifier":
     * ..., "config_data": {...}}; either half can be absent when its source is missing.
     */
    public JSONObject getModuleData(String moduleIdentifierString, JSONObject jsonObjectInput) {
        JSONObject data = new JSONObject();
        // Get the Module Configuration for this identifier
        SdkModuleConfig sdkModuleConfig = SdkModuleStore.INSTANCE.getModuleConfig(moduleIdentifierString);

        // Process module data if it exists...
        try {
            // The data entry's text is parsed as its own JSON object and nested under "data"; a
            // missing entry or one that is not an object is logged and left out.
            String modulesData = jsonObjectInput.getString("data");
            data.put("data", new JSONObject(modulesData));
        } catch ( JSONException exception ) {
            Log.d(TAG, "Unable to parse data from JSONObject: " + jsonObjectInput);
        }

        // Config keys are added only when a configuration exists for the identifier; the config
        // data is copied by reparsing its string form.
        if (sdkModuleConfig != null) {
            // Return the data and config data for this module
            try {
                data.put("name", sdkModuleConfig.getName());
                data.put("identifier", sdkModuleConfig.getIdentifier());
                data.put("config_data", new JSONObject(sdkModuleConfig.getData().toString()));
            } catch (JSONException e) {
                Log.d(TAG, "Exception putting data: " + e.getMessage());
            }
        }
        return data;
    }

    /**
     * Unlike getModuleData, this returns the parsed data itself, or an empty object, so callModule
     * always has a string to pass on, at least "{}".
     */
    private JSONObject getCallModuleMsgData(JSONObject jsonObjectInput) {
        JSONObject data = new JSONObject();
        // Process module data if it exists...
        try {
            String modulesData = jsonObjectInput.getString("data");
            data = new JSONObject(modulesData);
        } catch ( JSONException exception ) {
            Log.d(TAG, "Unable to parse data from JSONObject: " + jsonObjectInput);
        }
        return data;
    }

    /**
     * Returns null when methodName is missing, and callModule answers that case with
     * missingRequiredParameters.
     */
    private String getMethodName(JSONObject jsonObject) {
        String methodNameString = null;
        try {
            methodNameString = jsonObject.getString("methodName");
        }
        catch ( JSONException exception ) {
            Log.d(TAG, "Unable to parse method name from JSONObject: " + jsonObject);
        }
        return methodNameString;
    }

    @JavascriptInterface
    public void callModule(String moduleCallData, String jsCallbackFuncString) {
        // Registered before any parsing, so every outcome below, including each error reply, goes
        // to this callback under ID 1.
        addCallback(CALLBACK_CALL_MODULE_METHOD, jsCallbackFuncString);
        JSONObject jsonObjectInput = getJsonObjectFromString(moduleCallData);
        String moduleIdentifierString = getIdentifier(jsonObjectInput);
        String methodNameString = getMethodName(jsonObjectInput);
        JSONObject modulesData = getCallModuleMsgData(jsonObjectInput);
        String modulesDataString = modulesData.toString();
        // getIdentifier returns "" rather than null, so in practice only a missing methodName
        // reaches the missingRequiredParameters branch.
        if (moduleIdentifierString != null && methodNameString != null) {
            try {
                SdkModuleStore.INSTANCE.callMethodModule(moduleIdentifierString, methodNameString, modulesDataString, new MethodModule.MethodModuleCallback() {
                            @Override
                            public void returnValue(String response) {
                                JsonElement jsonElement = null;
                                try {
                                    // If parsing throws, jsonElement stays null and the raw
                                    // response is sent as a plain string property instead.
                                    jsonElement = JsonParser.parseString(response);
                                }catch (JsonParseException jsonParseException){
                                }

                                // Success envelope: error is JSON null, executed is true, and
                                // response holds the module's answer.
                                JsonObject json = new JsonObject();
                                json.addProperty("error", (String) null);
                                json.addProperty("executed", true);
                                if (jsonElement != null) {
                                    json.add("response", jsonElement);
                                } else {
                                    json.addProperty("response", response);
                                }
                                // Each backslash in the serialized envelope is doubled before
                                // posting, e.g. the text a\"b becomes a\\"b.
                                String postResponse = json.toString().replace("\\", "\\\\");
                                postMessage(CALLBACK_CALL_MODULE_METHOD,postResponse);
                            }
                        },
                        MainActivity.getInstance().getWindow().getContext()
                );
            } catch (ClassNotFoundException | ClassCastException e) {
                // Failure replies are built by hand: executed is the string "false", and response
                // carries the exception message.
                postMessage(CALLBACK_CALL_MODULE_METHOD, "{\"error\": \"unableToFindModule\", \"executed\": \"false\", \"response\": \""+e.getMessage()+"\"}");
            } catch (NoSuchMethodException e) {
                postMessage(CALLBACK_CALL_MODULE_METHOD, "{\"error\": \"methodSignatureUnavailable\", \"executed\": \"false\", \"response\": \""+e.getMessage()+"\"}");
            } catch (InstantiationException e) {
                postMessage(CALLBACK_CALL_MODULE_METHOD, "{\"error\": \"failedToInstantiateModule\", \"executed\": \"false\", \"response\": \""+e.getMessage()+"\"}");
            } catch (Exception e){
                postMessage(CALLBACK_CALL_MODULE_METHOD, "{\"error\": \"otherError\", \"executed\": \"false\", \"response\": \""+e.getMessage()+"\"}");
            }
        } else {
            postMessage(CALLBACK_CALL_MODULE_METHOD, "{\"error\": \"missingRequiredParameters\", \"executed\": \"false\", \"response\": \"null\"}");
        }
    }

    /**
     * Examples: data "{\"vendorId\":7}" gives 7; data "{}" makes getInt throw and gives 0; data
     * that is not a JSON object falls back to the vendor of the drawer item whose route equals the
     * identifier; a missing "data" key gives 0 with no fallback.
     */
    private int getVendorId(JSONObject jsonObjectInput, String routeString) {
        int vendorId = 0; // NOTE : 0 is an invalid / unknown vendor id
        // Get the vendorId if it was passed in with the modules data...
        try {
            String modulesData = jsonObjectInput.getString("data");
            JSONObject jsonObjectInputData = getJsonObjectFromString(modulesData);
            if ( jsonObjectInputData != null) {
                vendorId = jsonObjectInputData.getInt("vendorId");
            } else {
                // Get the current vendor selected if it was not passed in as part of the module data
                DrawerItem drawerItem = MainActivity.getInstance().getDrawerItemByRoute( routeString );
                if ( drawerItem != null ) {
                    vendorId = drawerItem.getVendorId();
                }
            }
        } catch ( JSONException exception ) {
            Log.d(TAG, "Unable to parse vendor id from JSONObject: " + jsonObjectInput);
        }
        return vendorId;
    }

    @JavascriptInterface
    public void getModuleInfo(String moduleName, String jsCallbackFuncString) {
        // Looks the module up by name rather than by identifier, and replies under ID 2 either
        // with {"module":null} or with the Gson form of its module info.
        LogHolder.e("Javascript").log("getModuleInfo. moduleName: %s", moduleName);
        // post to JS...
        addCallback(CALLBACK_GET_MODULE_INFO, jsCallbackFuncString);
        SdkModuleConfig sdkModuleConfig = SdkModuleStore.INSTANCE.getModuleConfigForName(moduleName);
        if(sdkModuleConfig == null){
            postMessage(CALLBACK_GET_MODULE_INFO, "{\"module\":null}");
        }else{
            SdkModuleInfo sdkModuleInfo = sdkModuleConfig.toModuleInfo();
            postMessage(CALLBACK_GET_MODULE_INFO, "{" + "\"module\":" + new Gson().toJson(sdkModuleInfo) + "}");
        }
    }

    /**
     * Runs asynchronously: the method returns before the module starts, and the reply arrives
     * later through the callback registered below.
     */
    public void openModule(String moduleIdentifierString, JSONObject data, int messageInstanceID) {
        // The webView UI thread needs to run the actual module open
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(() -> {
            // Launch the UIModule corresponding to the selected route
            try {
                MainActivity mainActivity = MainActivity.getInstance();
                // The callback is registered before the module starts so that the result of that
                // start can reach it; it captures this request's messageInstanceID.
                mainActivity.registerUiModuleCallback(new UIModuleCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        JsonElement jsonElement = null;
                        try {
                            if (data != null && data.getDataString() != null)
                                jsonElement = JsonParser.parseString(data.getDataString());
                        }catch (JsonParseException jsonParseException){
                        }

                        JsonObject json = new JsonObject();
                        // The activity result code goes into error as text, e.g. -1 becomes "-1";
                        // response is the parsed data string, the raw data string, or JSON null.
                        json.addProperty("error", Integer.toString(resultCode));
                        json.addProperty("executed", true);
                        if ( jsonElement != null ) {
                            json.add("response", jsonElement);
                        } else if (data != null && data.getDataString()!=null) {
                            json.addProperty("response", data.getDataString());
                        } else {
                            json.add("response", null);
                        }
                        String postResponse = json.toString().replace("\\", "\\\\");
                        postMessage(messageInstanceID, postResponse);
                    }
                });
                // Just use the identifier here...we don't need a packageName...
                SdkModuleStore.INSTANCE.getUIModule(moduleIdentifierString).start(MainActivity.getInstance(), data, 5);
            } catch (ClassCastException | ClassNotFoundException e) {
                //route doesn't match a module or is null, continue loading as normal
                postMessage(messageInstanceID, "{\"error\": \"otherError\", \"executed\": \"false\", \"response\": \""+e.getMessage()+"\"}");
            }
        });
    }

    /**
     * Runs the steps in order: each one uses what the one before it parsed. The vendorId is always
     * stored, and it is 0 when no vendor could be found.
     */
    @Override
    public void onMessage(int messageInstanceID, String payloadJsonString) {

        // STEP 1 - Get the identifier out of the JSON string
        JSONObject jsonObject = getJsonObjectFromString( payloadJsonString );
        String moduleIdentifierString = getIdentifier( jsonObject );

        // STEP 2 - Get the vendorId out of the JSON string if it exists, otherwise get the current vendor from the route
        int vendorId = getVendorId( jsonObject, moduleIdentifierString );

        // STEP 3 - Get the module data out of the JSON string
        JSONObject moduleData = getModuleData( moduleIdentifierString, jsonObject );

        // STEP 4 - Add the vendorId to the module data
        try {
            moduleData.put("vendorId", vendorId);
        } catch (JSONException exception) {
            Log.d(TAG, "Exception parsing JSON string: " + moduleData + "  --- Got exception: " + exception.getMessage());
        }

        // STEP 5 - Open the module
        openModule(moduleIdentifierString, moduleData, messageInstanceID);
    }

    /**
     * MainActivity calls this single-method callback with the result of the activity started by a
     * UI module.
     */
    public interface UIModuleCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
