/*
 * Plain holder for one device's push registration: token, nickname, state, user, device ID,
 * last-modified time and category flags. PushLocalStorage.getSavedPushRegistration fills it field
 * by field through the setters. The no-argument constructor delegates to the full one with "unset"
 * markers, and the getters and setters only read and write the fields, with no checks.
 */
package com.app.q2.modules.push.q2_push_service.data.model;

import com.app.q2.modules.push.q2_push_service.data.PushLocalStorage;
import com.app.q2.modules.push.q2_push_service.data.PushState;

public class PushRegistration {

    private String pushToken;
    private String pushNickname;
    private int pushState;
    private String pushUsername;
    /**
     * Holds PushLocalStorage.NO_USER_ID_SET (-1) after the no-argument constructor, but 0 when
     * filled from storage where no user ID was saved.
     */
    private int pushUserID;
    private String pushDeviceID;
    /**
     * Filled from PushLocalStorage.getSyncTime, so a stored registration that never synced shows 0
     * rather than the constructor's -1.
     */
    private long pushLastModifiedDate;
    private Q2PushCategories q2PushCategories;

    public PushRegistration() {
        // The no-argument form marks everything unset: state UNDEFINED, no user ID, a last-modified
        // date of -1, and null strings and categories.
        this(null, null, PushState.UNDEFINED, null, PushLocalStorage.NO_USER_ID_SET, null, -1, null);
    }

    /**
     * Takes the values in field order and stores them as given; none are validated or copied, so
     * the categories object is shared with the caller.
     */
    public PushRegistration(String pushToken, String pushNickname, int pushState,
                            String pushUsername, int userID, String pushDeviceID, long pushLastModifiedDate,
                            Q2PushCategories pushCategories) {
        this.pushToken = pushToken;
        this.pushNickname = pushNickname;
        this.pushState = pushState;
        this.pushUsername = pushUsername;
        this.pushUserID = userID;
        this.pushDeviceID = pushDeviceID;
        this.pushLastModifiedDate = pushLastModifiedDate;
        this.q2PushCategories = pushCategories;
    }

    public Q2PushCategories getPushCategories() {
        return q2PushCategories;
    }

    public String getPushDeviceID() {
        return pushDeviceID;
    }

    public long getPushLastModifiedDate() {
        return pushLastModifiedDate;
    }

    public String getPushNickname() {
        return pushNickname;
    }

    public int getPushState() {
        return pushState;
    }

    public String getPushToken() {
        return pushToken;
    }

    public int getPushUserID() {
        return pushUserID;
    }

    public String getPushUsername() {
        return pushUsername;
    }

    public void setPushCategories(Q2PushCategories pushCategories) {
        this.q2PushCategories = pushCategories;
    }

    public void setPushDeviceID(String pushDeviceID) {
        this.pushDeviceID = pushDeviceID;
    }

    public void setPushLastModifiedDate(long pushLastModifiedDate) {
        this.pushLastModifiedDate = pushLastModifiedDate;
    }

    public void setPushNickname(String pushNickname) {
        this.pushNickname = pushNickname;
    }

    public void setPushState(int pushState) {
        this.pushState = pushState;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setPushUserID(int pushUserID) {
        this.pushUserID = pushUserID;
    }

    public void setPushUsername(String pushUsername) {
        this.pushUsername = pushUsername;
    }
}
