/*
 * Waits for Knox license activation broadcasts and moves on to SplashActivity once activation
 * succeeds and the related policy check passes. onCreate first requires a network connection.
 * Without one it returns early, so the layout shows but no receiver is registered. Otherwise it
 * hides the retry controls, registers LicenseStatusReceiver for both license status actions,
 * initializes KnoxPolicyManager, shows a progress dialog and has showAfterDelay reveal the retry
 * controls after 20 seconds. The receiver depends on progressDialog and licenseChecker being set
 * by onCreate before a broadcast arrives, and onStop unregisters it.
 */
package com.obvovik.dialer.knox.startup

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.obvovik.dialer.activities.SplashActivity
import com.obvovik.smartdialer.R

class LicenseActivity : Activity() {


    private var context: Context? = null
    private var progressDialog: ProgressDialog? = null

    private var licenseChecker: KnoxPolicyManager? = null
    private var statusReceiver: LicenseStatusReceiver? = null
    private var retryButton: Button? = null
    private var infoText: TextView? = null

    /**
     * Each action is checked independently. The license branch also requires allowStatusBar, and
     * the Knox license branch requires hasCustomSettingPermission. Either success path replaces
     * the task with SplashActivity and finishes this activity.
     */
    protected inner class LicenseStatusReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            // Handles both the license and the Knox license activation status broadcasts.
            var status: String?
            var action = intent.action
            if (action == "edm.intent.action.license.status") {
                status = intent.getStringExtra(
                        "edm.intent.extra.license.status")
                // The dialog is dismissed for any status, including failure. On failure nothing
                // else happens, and the user waits for the retry controls from showAfterDelay.
                progressDialog!!.dismiss()
                if (status == "success") {
                    if (licenseChecker!!.allowStatusBar()) {
                        val i = Intent(applicationContext, SplashActivity::class.java)
                        // NEW_TASK with CLEAR_TASK removes this activity's task, so Back cannot
                        // return to the license screen.
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        this@LicenseActivity.context!!.startActivity(i)
                        finish()
                    }
                }
            }
            action = intent.action
            if (action == "edm.intent.action.knox_license.status") {
                status = intent.getStringExtra("edm.intent.extra.knox_license.status")
                progressDialog!!.dismiss()
                if (status == "success") {

                    if (licenseChecker!!.hasCustomSettingPermission()) {

                        val i = Intent(applicationContext, SplashActivity::class.java)
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        this@LicenseActivity.context!!.startActivity(i)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * The Handler is bound to the calling thread's looper, which is the main thread when called
     * from onCreate. After time milliseconds the dialog is dismissed if it is still showing, and
     * the retry button and info text become visible.
     */
    fun showAfterDelay(time: Long,dialog :ProgressDialog ?){
        val handler = Handler()
        handler.postDelayed({
            if (dialog != null && dialog.isShowing){
                dialog.dismiss()
            }
            retryButton!!.visibility = Button.VISIBLE
            infoText!!.visibility = TextView.VISIBLE
        }, time)
    }

    /**
     * Restarts the startup flow through StartupActivity in a fresh task, which checks admin and
     * license state again.
     */
    fun onClickRetry(v: View){
      try{
          val i = Intent(applicationContext, StartupActivity::class.java)
          i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
          startActivity(i)
      }catch (e:Exception){
          e.printStackTrace()
      }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license)
        retryButton = findViewById(R.id.retry_button)
        infoText = findViewById(R.id.info_text)

        context = this

        // Without a connection, the retry button and info text keep the visibility set in the
        // layout.
        if (!NetworkChecker(this).isConnected()) {
                return
        }

        context = this
        retryButton!!.visibility = View.INVISIBLE
        infoText!!.visibility = View.INVISIBLE
        statusReceiver = LicenseStatusReceiver()
        val filter = IntentFilter()
        filter.addAction("edm.intent.action.license.status")
        filter.addAction("edm.intent.action.knox_license.status")
        registerReceiver(statusReceiver, filter)
        licenseChecker = KnoxPolicyManager.Companion!!.initialize(this@LicenseActivity)
        progressDialog = ProgressDialog.show(this, getString(R.string.app_name), "Waiting for the licence...")
        // 20000 ms gives the license broadcast 20 seconds before the retry option appears.
        showAfterDelay(20000, progressDialog)

    }

    override fun onStop() {
        try {

            // statusReceiver is null when onCreate returned early for lack of network. After a
            // restart, a second onStop unregisters again; the resulting exception is caught here.
            if(statusReceiver!=null) unregisterReceiver(statusReceiver)
        }catch (e:Exception){
            e.printStackTrace()
        }
        super.onStop()
    }
}
