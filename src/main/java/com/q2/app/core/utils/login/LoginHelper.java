package com.q2.app.core.utils.login;

/**
 * Login methods, stored by name as the last one used.
 */
public final class LoginHelper {
    /**
     * The constants are stored by name under StorageKeys.LOGIN_LAST_USED. A renamed constant no
     * longer matches values saved under the old name.
     */
    public enum LOGINOPTIONS {
        LOGIN_NORMAL,
        LOGIN_4DP,
        LOGIN_TOUCH
    }

    private LoginHelper() {
    }
}
