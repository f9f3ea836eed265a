/*
 * Connects a web page's "camera" messages to the native capture activity and returns the captured
 * images to the page. onMessage clears the shared image slots, records the callback id and starts
 * the activity for a result, with options read from the message. handleResult later reads whatever
 * bytes the static slots hold, posts them base64-encoded to that recorded callback and empties the
 * slots.
 */
package com.q2.app.core.web;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.q2.app.core.R;
import com.q2.app.core.mrdc.camera2.Camera2Activity;
import com.q2.module_interfaces.BaseExtension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraExtension extends BaseExtension {
	private static final String TAG= "CameraExtension";
	private int lastCallBack;
	private Fragment mFragment;
	private Gson gson = new Gson();
	/**
	 * Static, so bytes placed here outlive any one extension instance. Slot 0 is the front image
	 * and slot 1 the back.
	 */
	public static byte[][] storage = new byte[2][]; // 2 entities, front and back.


	public CameraExtension(Fragment fragment, WebView mWebView) {
		super("camera", mWebView);
		mFragment = fragment;
	}

	private String getData(JsonElement data) {
		return data == null ? "" : data.getAsString();
	}

	/**
	 * Encodes the slot as unwrapped base64 and clears it, so each image is handed out once. An
	 * empty slot yields an empty string.
	 */
	private String processPreview (int position) {
		byte[] previewData = storage[position];
		if (previewData == null) {
			return "";
		}
		byte[] base64 = Base64.encode(previewData, Base64.NO_WRAP);
		storage[position] = null;
		return new String(base64);
	}

	public void handleResult() {
		String curMessage;
		// Without a front image the page gets a failure reply with no images. If only the back
		// slot is empty, the array still has two entries, and the second is an empty string.
		if(storage[0] == null) {
			curMessage = "{ \"success\": false, \"images\": []  }";
			postMessage(lastCallBack, curMessage);
			return;
		}
		JSONArray images = new JSONArray();
		images.put(processPreview(0)); // front
		images.put(processPreview(1)); // back
		try {
			JSONObject finalResult = new JSONObject();
			finalResult.put("images", images);
			curMessage = finalResult.toString();

			postMessage(lastCallBack, curMessage);
		} catch(JSONException e) {
			Log.d(TAG, "Exception creating JSON Object.  Trying to put images: " + e.getMessage());
			Bugsnag.notify(e);
		}
	}

	@Override
	public void onMessage(int callbackId, String data) {
		JsonParser parser = new JsonParser();
		JsonObject messageData = (JsonObject) parser.parse(data);
		// Both slots are cleared before capture starts, so a later handleResult cannot post images
		// left from an earlier request.
		storage[0] = null;
		storage[1] = null;

		lastCallBack = callbackId;
		//Pass data
		Intent myIntent = new Intent();

		myIntent.setClass(mFragment.getActivity(), Camera2Activity.class);

		boolean customHelpText = false;
		// Custom help text is used only when forceUseHelpText is present and true. Otherwise the
		// localized default string is sent.
		customHelpText = messageData.has("forceUseHelpText") && messageData.get("forceUseHelpText").getAsBoolean();

		String helpText;
		if (customHelpText) {
			helpText = getData(messageData.get("helpText"));
		} else {
			helpText = mFragment.getString(R.string._t_mob_rdc_camera_help);
		}

		myIntent.putExtra("helpText", helpText);
		// oneAndDone and frontMode are read without a presence check, so the message must carry
		// both as booleans. The text fields fall back to empty strings when absent.
		myIntent.putExtra("oneAndDone", messageData.get("oneAndDone").getAsBoolean());
		myIntent.putExtra("overlayTextFront", getData(messageData.get("overlayTextFront")));
		myIntent.putExtra("overlayTextBack", getData(messageData.get("overlayTextBack")));
		myIntent.putExtra("frontMode", messageData.get("frontMode").getAsBoolean());
		myIntent.putExtra("captureButtonTextFront", getData(messageData.get("captureButtonTextFront")));
		myIntent.putExtra("captureButtonTextBack", getData(messageData.get("captureButtonTextBack")));
		myIntent.putExtra("cancelButtonText", getData(messageData.get("cancelButtonText")));
		mFragment.startActivityForResult(myIntent, Camera2Activity.CAMERA_REQUEST);
	}
}
