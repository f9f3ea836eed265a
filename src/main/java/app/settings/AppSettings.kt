/*
 * Keeps one JSON settings object for the process; setSettings must run before getPackageName reads
 * it.
 */
package app.settings

import org.json.JSONObject

object AppSettings {

    private lateinit var settings: JSONObject

    fun getPackageName(): String {
        return settings.getString("package")
    }

    fun setSettings(jsonObject: JSONObject) {
        settings = jsonObject
    }
}
