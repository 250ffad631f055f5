/*
 * Stand-in for the Samsung Knox SDK's CustomDeviceManager on a device with no licence
 * activated: it exists, but every enterprise permission check is refused.
 * A test may set "present" to false to model an older device without it.
 */
package android.app.enterprise.knoxcustom;

public class CustomDeviceManager {
    public static boolean present = true;
    private static final CustomDeviceManager instance = new CustomDeviceManager();

    public static CustomDeviceManager getInstance() {
        if (!present) {
            throw new UnsupportedOperationException("CustomDeviceManager is not on this device");
        }
        return instance;
    }

    public boolean checkEnterprisePermission(String permission) {
        throw new SecurityException("Knox licence not activated: " + permission);
    }
}
