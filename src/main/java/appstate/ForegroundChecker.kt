package appstate

import android.app.ActivityManager
import android.content.Context
import app.settings.AppSettings

/**
 * Tells whether the app's process is the one the user is looking at.
 */
class ForegroundChecker(private val appSettings: AppSettings) {

    fun isInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val packageName = appSettings.getPackageName()
        // A null process list counts as background. Only a process named exactly like the package
        // counts, so its ":"-suffixed sub-processes do not.
        return activityManager.runningAppProcesses.orEmpty().any { process ->
            process.processName == packageName &&
                process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }
}
