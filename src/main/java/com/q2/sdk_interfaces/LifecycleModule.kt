package com.q2.sdk_interfaces

import android.content.Intent

/**
 * Every callback here is abstract, so each implementing module must supply all of these lifecycle
 * hooks; only willHandleNewIntent has a default.
 */
interface LifecycleModule : SDKModule {

    fun onCreate()
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()

    /**
     * Called when the user has reached the landing page.
     */
    fun onLandingPageReached()

    /**
     * Notifies a client app that the user is authed.
     */
    fun onUserAuthSuccess()

    /**
     * Notifies a client app that the user auth was failed.
     */
    fun onUserAuthFailed(message: String)

    /**
     * Abstract with no default, so implementers must define it even when unused.
     */
    fun onUUXLoaded()

    fun onLogout()

    /**
     * Return true if your code handles the intent and the SDK should skip processing it.
     * Return false if you expect the SDK to do the processing instead.
     */
    fun willHandleNewIntent(intent: Intent) : Boolean { return false }
}
