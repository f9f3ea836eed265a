/*
 * Bridges JavaScript in a WebView and native code. On construction the object registers itself as
 * a JavaScript interface on the main thread. JavaScript calls msg with a payload and the source
 * text of a callback function, and that callback is stored under a new numeric id. Subclasses
 * handle the payload in onMessage and answer through postMessage, which runs the stored function
 * in the page with the result. The id counter and the callbacks table are shared by msg,
 * addCallback and postMessage.
 */
package com.q2.module_interfaces

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONException
import org.json.JSONObject
import java.util.Hashtable

/**
 * Base class for extensions exposed to JavaScript in a WebView.
 */
open class BaseExtension(name: String, webView: WebView) {
    protected var mWebView: WebView = webView
    @JvmField
    protected var callbacks: Hashtable<Int, String> = Hashtable<Int, String>()
    private val TAG = "BaseExtention"
    private var mName: String = name
    /**
     * Pre-incremented before each use, so the first id handed out is 1.
     */
    private var lastCallbackId: Int = 0

    private fun executeCallback(id: Int, result: String, remove: Boolean) {
        if (callbacks[id] == null) return
        try {
            var o: String = callbacks[id]!!
            // Newlines are removed before the source text is spliced into the single-expression
            // wrapper below.
            o = o.replace("\n", "")
            // For example, the callback function(r){log(r)} with the result "ok" runs (function()
            // { var callback = function(r){log(r)};callback("ok");})().
            evaluateJavascript("(function() { var callback = $o;callback($result);})()")
            if (remove) callbacks.remove(id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    init {
        // Registration is posted to the main looper, so JavaScript cannot see the interface yet
        // when the constructor returns.
        setupExtension(name)
    }

    private fun setupExtension(name: String){
        if(name.startsWith("util.")) {
            Handler(Looper.getMainLooper()).post{
                // For example, "util.camera" becomes "__container__camera". A name without that
                // prefix is used whole, so "camera" gives the same name.
                val sanitizedExtensionName = name.substring(name.indexOf(".")+1)
                mWebView.addJavascriptInterface(this, "__container__$sanitizedExtensionName")
            }
        }else {
            Handler(Looper.getMainLooper()).post{
                mWebView.addJavascriptInterface(this, "__container__" + name)
            }
        }
    }

    protected fun addCallback(id: Int, callback: String) {
        // Stores the callback under an id the caller chooses and replaces any entry already there.
        // It does not advance lastCallbackId.
        if (!callback.equals("undefined", ignoreCase = true) && callback.length != 0) callbacks.put(id, callback)
    }

    /**
     * Returns a new id even when the callback is empty or "undefined" and nothing is stored; that
     * id then has no callback.
     */
    protected fun addCallback(callback: String): Int {
        val id = ++lastCallbackId
        if (!callback.equals("undefined", ignoreCase = true) && callback.length != 0) callbacks.put(id, callback)
        return id
    }

    /**
     * Posted to the main thread, because WebView calls must run there while JavascriptInterface
     * methods are called on a different thread.
     */
    protected open fun evaluateJavascript(js: String){
        Handler(Looper.getMainLooper()).post{
            mWebView.evaluateJavascript(js, null)
        }
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun msg(msg: String, callback: String) {
        val id = ++lastCallbackId
        if (!callback.equals("undefined", ignoreCase = true) && callback.length != 0) callbacks.put(id, callback)
        onMessage(id, msg);
    }

    /**
     * Reuses the last assigned id rather than creating one, so onMessage gets the id of the most
     * recent message.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun msg(msg: String) {
        onMessage(lastCallbackId, msg);
    }

    /**
     * Hook for subclasses. The default does nothing with the message.
     */
    @Throws(JSONException::class)
    open fun onMessage(id: Int, message: String) {

    }

    fun postMessage(id: Int, message: String){
        postMessage(id, message,true)
    }

    fun postMessage(id: Int, message: String, remove: Boolean){
        // JSONObject.quote turns the message into a JavaScript string literal; for example, a"b
        // becomes "a\"b".
        executeCallback(id, JSONObject.quote(message), remove)
    }
    fun postMessage(id: Int, value: Boolean){
        // The boolean is passed as a bare true or false literal, and the callback is always
        // removed afterwards.
        executeCallback(id, "${value}", true)
    }
}
