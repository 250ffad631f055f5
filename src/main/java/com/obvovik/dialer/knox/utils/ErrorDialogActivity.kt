/*
 * Shows a blocking alert built from the title and message extras, with the app's version name and
 * code appended to the title. With no extras at all, it uses a generic error text instead. Retry
 * resets the license_index and retry preferences to 0, finishes, schedules BeginActivity with
 * AlarmManager and ends the process. Uninstall deactivates the AdminReceiver device admin and
 * opens the system uninstall screen for this package.
 */
package com.obvovik.dialer.knox.utils

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.preference.PreferenceManager
import com.obvovik.dialer.App
import com.obvovik.dialer.knox.startup.AdminReceiver
import com.obvovik.dialer.knox.startup.BeginActivity
import com.obvovik.smartdialer.R

class ErrorDialogActivity : Activity() {
    private val handler = Handler()

    companion object {
        private object NoOpRunnable : Runnable {
            override fun run() {}
        }
    }

    private fun removeAdmin() {
        val adminComponent = ComponentName(this, AdminReceiver::class.java)
        val devicePolicy = getSystemService(DEVICE_POLICY_SERVICE) as DevicePolicyManager
        devicePolicy.removeActiveAdmin(adminComponent)
        handler.postDelayed(NoOpRunnable, 1000)
    }

    private fun putLicenseIndex(index: Int) {
        // commit writes synchronously, so the value is saved before System.exit ends the process
        // in the Retry handler.
        val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
        editor.putInt("license_index", index)
        editor.commit()
    }

    private fun putRetry(retry: Int) {
        val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
        editor.putInt("retry", retry)
        editor.commit()
    }

    private fun uninstall() {
        // The admin is deactivated first because Android refuses to uninstall an app that is an
        // active device admin.
        removeAdmin()
        val packageURI = Uri.parse("package:${applicationContext.packageName}")
        val uninstallIntent = Intent(Intent.ACTION_DELETE, packageURI)
        startActivity(uninstallIntent)
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var title = ""
        var message = ""
        // When extras exist, a missing title or message becomes an empty string rather than the
        // fallback text.
        if (intent.extras != null) {
            title = intent.extras?.getString("title", "") ?: ""
            message = intent.extras?.getString("message", "") ?: ""
        } else {
            title = "Error"
            message = "Contact administrator"
        }
        val alertDialog = AlertDialog.Builder(this).create()
        var versionString = ""
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            versionString = "\nVersion = ${pInfo.versionName} - Code = ${pInfo.versionCode}"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        alertDialog.setTitle(title + versionString)
        alertDialog.setMessage(message)
        alertDialog.setIcon(R.mipmap.ic_launcher)
        // Back presses and outside touches do not close the dialog; only Retry or Uninstall act on
        // it.
        alertDialog.setCancelable(false)
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry") { dialog, which ->
            // reset license index and retry, then finish and schedule a restart.
            putLicenseIndex(0)
            putRetry(0)

            finish()

            val pendingIntentId = 192837
            // This fixed request code identifies the PendingIntent, and FLAG_ONE_SHOT lets it be
            // sent only once.
            val pendingIntent = PendingIntent.getActivity(App.getInstance()?.baseContext, pendingIntentId, Intent(App.getInstance()?.baseContext, BeginActivity::class.java), PendingIntent.FLAG_ONE_SHOT)
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The alarm is registered before System.exit so BeginActivity can be launched 15 s from
            // now, after this process is gone. The process exits with status 2.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15000, pendingIntent)
            System.exit(2)
        }
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Uninstall") { dialog, which ->
            uninstall()
        }
        try {
            // Showing a dialog on a finishing or destroyed activity can fail with a bad window
            // token, so it is skipped in those states.
            if (!isFinishing && !isDestroyed) {
                alertDialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }
}
