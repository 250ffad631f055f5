/*
 * Stand-in for the Samsung Knox SDK's EnterpriseDeviceManager (the SDK is not served).
 * It models a Knox device on which no licence is activated: the policies it hands out
 * refuse every licence-gated call. Only the members the app calls are here.
 */
package android.app.enterprise;

public class EnterpriseDeviceManager {
    private final ApplicationPolicy applicationPolicy = new ApplicationPolicy();
    private final RestrictionPolicy restrictionPolicy = new RestrictionPolicy();

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }

    /** The inventory is not modelled; the app only touches it. */
    public Object getDeviceInventory() {
        return null;
    }
}
