/*
 * Stand-in for the Samsung Knox SDK's RestrictionPolicy on a device with no licence
 * activated: the status-bar calls are licence-gated, so both are refused.
 */
package android.app.enterprise;

public class RestrictionPolicy {
    public boolean allowStatusBarExpansion(boolean allow) {
        throw new SecurityException("Knox licence not activated");
    }

    public boolean isStatusBarExpansionAllowed() {
        throw new SecurityException("Knox licence not activated");
    }
}
