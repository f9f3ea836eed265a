/*
 * Adds mobile client parameters to a web URL's query string. destructureURL splits the URL into
 * its base, its query and a route that follows "#/". addMobileParameters then appends each of fw,
 * target, cversion and native that the query lacks, taking values from the settings JSON.
 * constructUrl joins the parts again in the order base, "?query", "#/route".
 */
package com.q2.app.core.online.utils

import org.json.JSONObject

class URLManipulator(private val settings: JSONObject) {

    private fun addParameter(query: String, parameter: String): String {
        // Joins parameters with "&" only after existing text, so ("", "a=1") gives "a=1" and
        // ("a=1", "b=2") gives "a=1&b=2".
        val separator = if (query.isEmpty()) {
            ""
        } else {
            "&"
        }

        return "$query$separator$parameter"
    }

    /**
     * Empty parameters or an empty route are left out, so neither a bare "?" nor "#/" is added.
     */
    private fun constructUrl(baseUrl: String, urlParameters: String, route: String): String {
        var url = baseUrl
        if (urlParameters.isNotEmpty()) {
            url += "?$urlParameters"
        }

        if (route.isNotEmpty()) {
            url += "#/$route"
        }

        return url
    }

    /**
     * Flags that are missing or not true count as false through optBoolean. With nativeLogin and
     * push true this gives "login,push"; with none set it gives an empty string, so "native=" is
     * still added.
     */
    private fun createNativeFeaturesParameter(): String {
        val features: MutableList<String> = mutableListOf()

        with(settings) {
            if (optBoolean("nativeLogin")) {
                features.add("login")
            }

            if (optBoolean("nativeMenu")) {
                features.add("menu")
            }

            if (optBoolean("nativeMrdc")) {
                features.add("mrdc")
            }

            if (optBoolean("push")) {
                features.add("push")
            }

            if (optBoolean("appRatings")) {
                features.add("rate")
            }
        }

        return features.joinToString(",")
    }

    private fun destructureURL(url: String): Map<String, String> {
        // The route is split off first, so a "?" inside the route stays in the route and is not
        // read as the query.
        val (baseUrlAndParameters, route) = splitUrlAndRoute(url)

        val (baseUrl, urlParameters) = splitUrlAndParameters(baseUrlAndParameters)

        return mapOf(
            "baseUrl" to baseUrl,
            "params" to urlParameters,
            "route" to route
        )
    }

    private fun splitUrlAndParameters(url: String): List<String> {
        return if (url.contains("?")) {
            url.split("?")
        } else {
            listOf(url, "")
        }
    }

    private fun splitUrlAndRoute(url: String): List<String> {
        return if (url.contains("#/")) {
            url.split("#/")
        } else {
            listOf(url, "")
        }
    }

    fun addMobileParameters(url: String): String {
        val urlParts = destructureURL(url)

        var query = urlParts["params"]!!

        // Each check is a substring test on the whole query string, not a lookup of the parameter
        // name.
        if (!query.contains("fw")) {
            // Indexing a JSONObject calls get, which throws JSONException when the key is absent.
            val fw = "fw=${settings["frameworkVersion"]}"
            query = addParameter(query, fw)
        }

        if (!query.contains("target")) {
            val target = "target=android"
            query = addParameter(query, target)
        }

        if (!query.contains("cversion")) {
            val cVersion = "cversion=${settings["versionName"]}"
            query = addParameter(query, cVersion)
        }

        if (!query.contains("native")) {
            val nativeFeatures = "native=${createNativeFeaturesParameter()}"
            query = addParameter(query, nativeFeatures)
        }

        return constructUrl(urlParts["baseUrl"]!!, query, urlParts["route"]!!)
    }
}
