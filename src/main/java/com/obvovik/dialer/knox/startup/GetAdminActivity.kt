/*
 * Asks the user to activate the app's AdminReceiver as a device admin through the system's
 * add-device-admin screen. onCreate launches that screen for a result with request code 1. When
 * the user accepts, onActivityResult opens SplashActivity and finishes this activity. A refusal,
 * or an exception while starting the splash, is only logged and the activity stays open.
 */
package com.obvovik.dialer.knox.startup

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.obvovik.dialer.activities.SplashActivity

class GetAdminActivity : Activity() {


    private var adminComponent: ComponentName? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request code 1 matches the one passed to startActivityForResult in onCreate; any
            // other code goes to the superclass.
            1 -> if (resultCode == Activity.RESULT_OK) {
                Log.i("DeviceAdminSample", "Admin enabled!")

                try {
                    val intent = Intent(
                            applicationContext,
                            SplashActivity::class.java
                    )
                    // CLEAR_TOP removes activities above an existing SplashActivity instead of
                    // stacking another copy on them.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    finish()
                } catch (e: Exception) {
                    Log.i("DeviceAdminSample", "Admin enable FAILED!")

                }


            } else {
                Log.i("DeviceAdminSample", "Admin enable FAILED!")
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val devicePolicyManager = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        adminComponent = ComponentName(this@GetAdminActivity, AdminReceiver::class.java)

        Log.d("ODMGetAdminReceiver", "Attempting to enable admin")
        val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
        // EXTRA_DEVICE_ADMIN names the receiver component the system should activate.
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent)
        startActivityForResult(intent, 1)

    }



}
