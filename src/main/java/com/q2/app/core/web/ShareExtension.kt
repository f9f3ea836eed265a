/*
 * Handles "share" messages from the web view. It reads text and title from the JSON message, opens
 * the Android share chooser with the text as plain text, and posts a status back to the caller's
 * callback id. The status is 0 on success, -3 when there is no text, and -1 when a JSONException
 * is caught.
 */
package com.q2.app.core.web

import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.WebView
import com.bugsnag.android.Bugsnag
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.q2.module_interfaces.BaseExtension
import org.json.JSONException

private const val SHARE_SUCCESS = 0
private const val SHARE_EXCEPTION = -1
private const val UNABLE_TO_SHARE = -3

class ShareExtension(private val context: Context, webView: WebView) : BaseExtension("share", webView) {
    /**
     * The status is written as a quoted string, so -3 gives { "status": "-3"}.
     */
    private fun buildReturnMessage(status: Int): String {
        return "{ \"status\": \"$status\"}"
    }

    override fun onMessage(callbackId: Int, message: String) {
        // extract message
        val jsonElement = JsonParser().parse(message)
        // A message that is not a JSON object is treated as having no text or title.
        val jsonObject = jsonElement as? JsonObject

        // A missing "text" or "title" key is treated as empty.
        val shareMessage = jsonObject?.get("text")?.asString ?: ""
        val shareTitle = jsonObject?.get("title")?.asString ?: ""

        // Empty text opens no chooser. The caller receives only status -3.
        if (shareMessage == "") {
            postMessage(callbackId, buildReturnMessage(UNABLE_TO_SHARE))
            Log.d("ShareExtension", "Unable to share text with no value")
            return
        }

        // A blank title falls back to "Share" as the chooser heading.
        val title = if (shareTitle == "") "Share" else shareTitle

        try {
            val sendIntent: Intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, shareMessage)
            }

            val shareIntent = Intent.createChooser(sendIntent, title)
            context.startActivity(shareIntent)

            postMessage(callbackId, buildReturnMessage(SHARE_SUCCESS))
        } catch (e: JSONException) {
            postMessage(callbackId, buildReturnMessage(SHARE_EXCEPTION))
            Log.d("ShareExtension", "Exception sharing text: ${e.message}")
            Bugsnag.notify(e)
        }
    }
}
