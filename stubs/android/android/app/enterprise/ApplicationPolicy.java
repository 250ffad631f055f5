/*
 * Stand-in for the Samsung Knox SDK's ApplicationPolicy on a device with no licence
 * activated: setting a default application is licence-gated, so it is refused.
 */
package android.app.enterprise;

import android.content.ComponentName;
import android.content.Intent;

public class ApplicationPolicy {
    public static final Intent OPEN_DIALER_TASK = new Intent(Intent.ACTION_DIAL);

    public boolean setDefaultApplication(Intent task, ComponentName component) {
        throw new SecurityException("Knox licence not activated");
    }
}
