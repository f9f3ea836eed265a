package com.q2.app.core.utils;

import android.content.Context;

import com.q2.app.core.R;

/**
 * Looks up error texts by their translation name in the app's string resources, where a name such
 * as "_t.login.maintenance_header" or "hydra-100" is kept as _t_login_maintenance_header or
 * hydra_100. Constructing an Errors loads the table for the static lookups.
 */
public class Errors {
    /**
     * Set only by the constructor; getByName and getByCode fail until an Errors has been made.
     */
    private static Context appContext;

    public Errors(Context context) {
        // The application context keeps the static field from holding an activity.
        appContext = context.getApplicationContext();
    }

    /**
     * @return the text, or null when there is none under that name
     */
    public static String getByName(String name) {
        String resourceName = name.replace('.', '_').replace('-', '_');
        int id = appContext.getResources().getIdentifier(resourceName, "string", appContext.getPackageName());
        // getIdentifier returns 0 when no string resource has that name.
        return id == 0 ? null : appContext.getString(id);
    }

    /**
     * @return the text for a server error code ("hydra" plus the code), or the generic error text
     */
    public static String getByCode(int code) {
        String message = getByName("hydra" + code);
        // An empty text counts as missing, so the generic message is shown instead.
        return message == null || message.isEmpty() ? appContext.getString(R.string._t_mob_error_generic_message) : message;
    }
}
