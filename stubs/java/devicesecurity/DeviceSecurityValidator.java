// A stand-in for the device-security SDK module (settings.json mob_modules, moduleType
// "deviceSecurity"), whose SDK no registry serves. As the app's Validator module it finds every
// user name valid, so no login is blocked, until setBlocked(true) marks this device as blocked.
package devicesecurity;

import com.q2.module_interfaces.Validator;

public class DeviceSecurityValidator implements Validator {

    private static boolean blocked;

    public static void setBlocked(boolean isBlocked) {
        blocked = isBlocked;
    }

    /**
     * EasyManager reports this as the error code of a block; 0 means there is none to show.
     */
    @Override
    public int getMaxLength() {
        return 0;
    }

    @Override
    public boolean isValid(String value) {
        return !blocked;
    }
}
