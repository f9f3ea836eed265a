/*
 * Holds one app link string in a single shared instance. An empty string means there is no link,
 * which hasAppLink reports as false.
 */
package com.q2.app.core.utils

class AppLinking private constructor() {
    var link: String = ""

    companion object {
        private var mInstance: AppLinking = AppLinking()

        @JvmStatic
        val instance: AppLinking
            get() = mInstance
    }

    fun getAppLink(): String {
        return link
    }

    fun setAppLink(appLink: String) {
        link = appLink
    }

    fun hasAppLink(): Boolean {
        return link.isNotEmpty()
    }
}
