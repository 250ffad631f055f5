/*
 * Wraps Knox enterprise policies in a singleton that caches the application and restriction
 * policies taken from the enterprise_policy system service. Callers reach it through
 * Companion.initialize or getInstance, and both create the instance only when none exists yet. The
 * constructor reads the service from App's Application rather than from the context it is given.
 * Later calls use the cached policies, for example to make this app's SplashActivity the default
 * dialer. allowStatusBar and the two CustomDeviceManager checks return false when their guarded
 * call throws.
 */
package com.obvovik.dialer.knox.startup;

import android.app.Application;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.knoxcustom.CustomDeviceManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.obvovik.dialer.App;
import com.obvovik.dialer.knox.utils.DebugLog;

public final class KnoxPolicyManager {
    /**
     * Static, so each constructor call replaces it.
     */
    private static EnterpriseDeviceManager enterpriseManager;
    private static KnoxPolicyManager instance;

    public static final Companion Companion = new Companion();
    private ApplicationPolicy applicationPolicy;
    private RestrictionPolicy restrictionPolicy;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Creates the instance on first use with App's Application as context; later calls return
         * that same object.
         */
        public final KnoxPolicyManager getInstance() {
            if (KnoxPolicyManager.instance == null) {
                App.Companion companion = App.Companion;
                Application application = companion.getApplication();
                KnoxPolicyManager.instance = new KnoxPolicyManager(application);
            }
            return KnoxPolicyManager.instance;
        }

        /**
         * Creation works as in getInstance, but constructor exceptions are printed and logged, and
         * the current instance, which may still be null, is returned.
         */
        public final KnoxPolicyManager initialize(Context param) {

            try {
                if (KnoxPolicyManager.instance == null) {
                    KnoxPolicyManager.instance = new KnoxPolicyManager(param);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.Companion.logException(e);
            }

            return KnoxPolicyManager.instance;
        }
    }

    public KnoxPolicyManager(Context context) {
        new Handler();
        try {
            App.Companion companion = App.Companion;
            Application application = companion.getApplication();
            // When the service is missing, the null branch throws, the catch below prints the
            // exception, and both policy fields stay null.
            Object systemService = application.getSystemService("enterprise_policy");
            enterpriseManager = (EnterpriseDeviceManager) systemService;
            EnterpriseDeviceManager enterpriseDeviceManager = enterpriseManager;
            if (enterpriseDeviceManager != null) {
                this.applicationPolicy = enterpriseManager.getApplicationPolicy();
                EnterpriseDeviceManager enterpriseDeviceManager2 = enterpriseManager;
                if (enterpriseDeviceManager2 != null) {
                    this.restrictionPolicy = enterpriseDeviceManager2.getRestrictionPolicy();
                    EnterpriseDeviceManager enterpriseDeviceManager3 = enterpriseManager;
                    if (enterpriseDeviceManager3 != null) {
                        enterpriseDeviceManager3.getDeviceInventory();
                        return;
                    }
                    throw null;
                }
                throw null;
            }
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false rather than throwing when either policy call fails, including when
     * restrictionPolicy was never set.
     */
    public final boolean allowStatusBar() {
        try {
            RestrictionPolicy restrictionPolicy = this.restrictionPolicy;
            RestrictionPolicy restrictionPolicy2 = this.restrictionPolicy;
            restrictionPolicy.allowStatusBarExpansion(restrictionPolicy2.isStatusBarExpansionAllowed());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * getInstance runs outside the try, so only a failing permission check is turned into false.
     */
    public final boolean hasCustomSettingPermission() {
        CustomDeviceManager instance = CustomDeviceManager.getInstance();
        try {
            return instance.checkEnterprisePermission("com.sec.enterprise.knox.permission.CUSTOM_SETTING");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Available means getInstance did not throw; the returned object is not inspected.
     */
    public final boolean isCustomDeviceManagerAvailable() {
        try {
            CustomDeviceManager.getInstance();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * No try here, so a null applicationPolicy or a Knox exception reaches the caller.
     */
    public final boolean setDialerAsDefault() {
        Intent intent = ApplicationPolicy.OPEN_DIALER_TASK;
        ComponentName componentName = new ComponentName("com.obvovik.dialer", "com.obvovik.dialer.activities.SplashActivity");
        return this.applicationPolicy.setDefaultApplication(intent, componentName);
    }
}
