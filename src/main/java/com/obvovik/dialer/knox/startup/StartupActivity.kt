/*
 * Routes app startup by device admin and Knox license state. If AdminReceiver is not an active
 * admin, it opens GetAdminActivity in a new cleared task. If AdminReceiver is active but
 * allowStatusBar or hasCustomSettingPermission reports false, it starts LoginService. Only when
 * both checks pass does it open MainActivity and finish. On every route it then checks
 * isCustomDeviceManagerAvailable, and when that is false it stores is_knox_support as 1 and shows
 * an error dialog.
 */
package com.obvovik.dialer.knox.startup

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.obvovik.dialer.App
import com.obvovik.dialer.activities.MainActivity
import com.obvovik.dialer.knox.license.LoginService
import com.obvovik.smartdialer.R

class StartupActivity : Activity() {

    private lateinit var activity : Context
    private lateinit var devicePolicyManager : DevicePolicyManager
    private val errorDialog = DialogHelper()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity = this@StartupActivity

        // The `!!` makes startup fail outright if KnoxPolicyManager.initialize returns null.
        val licenseChecker = KnoxPolicyManager.Companion!!.initialize(this)!!


        Log.d("ODMStartupActivity", "Getting admin permissions")
        devicePolicyManager = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        val adminComponent = ComponentName(this@StartupActivity, AdminReceiver::class.java)
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            Log.d("ODMStartupActivity", "We have admin")
           // One failing check is enough to go through LoginService rather than straight to
           // MainActivity.
           if (!licenseChecker.allowStatusBar() || !licenseChecker.hasCustomSettingPermission()) {
                //check je licejka activna
               Log.e("StartUp Activity", "@48")
               startService(Intent(activity, LoginService::class.java))

            } else {
               Log.e("StartUp Activity", "@41")
               val i = Intent(activity, MainActivity::class.java)
               i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
               startActivity(i)
               finish()
           }


        } else {
            Log.d("ODMStartupActivity", "We need admin")
            // This activity is not finished on this route, unlike the MainActivity route.
            val i = Intent(applicationContext, GetAdminActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
        }


        // This check runs after whichever route was taken above, even when finish() has already
        // been called.
        if(!licenseChecker.isCustomDeviceManagerAvailable()){
            App.putIntPreference(this, "is_knox_support", 1)
             errorDialog.showDialog(this, getString(R.string.deviceisold), getString(R.string.contactosp), false)

        }
    }
}
