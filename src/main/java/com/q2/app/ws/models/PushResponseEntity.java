package com.q2.app.ws.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A device's push target as the server keeps it: who it belongs to, the FCM token, nickname,
 * state and categories, and when the server last changed it.
 */
@SuppressWarnings("unused")
public class PushResponseEntity {

    public int userId;
    public String gcmToken;
    public String nickName;
    public boolean enabled;
    public boolean deleted;
    public boolean useForAlerts;
    public boolean useForSecAlerts;
    public boolean useForSAC;
    /**
     * ISO 8601 in UTC, e.g. "2024-05-01T12:30:00.000Z".
     */
    public String serverSyncTime;

    public PushResponseEntity() { }

    /**
     * The server sync time in milliseconds since the epoch, or 0 when it is missing or unreadable.
     */
    public long getServerSyncTimeAsDateTime() {
        if (serverSyncTime == null) {
            return 0;
        }
        try {
            // Without the milliseconds the '.' literal does not match and the method returns 0. A
            // new formatter is made on each call because SimpleDateFormat keeps state while
            // parsing.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US).parse(serverSyncTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
