/*
 * Fetches license profiles for the current session token and turns a matching profile into a
 * decrypted code stored in App, while also listening for the two enterprise license-status
 * broadcasts. The worker thread made in onCreate runs requestLicenses once. Volley callbacks and
 * the receiver then either finish the work through endSession or post retryRunnable 5 seconds
 * later. The retry count lives in default shared preferences, so it survives the process exit done
 * by restartApp. onCreate must run before onStartCommand, because that is where the thread and the
 * acquired ServiceState session are set up.
 */
package com.obvovik.dialer.knox.license

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.IBinder
import android.os.SystemClock
import android.preference.PreferenceManager
import android.util.Log
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvovik.dialer.App
import com.obvovik.dialer.activities.SplashActivity
import com.obvovik.dialer.knox.startup.BeginActivity
import com.obvovik.dialer.knox.startup.KnoxPolicyManager
import com.scottyab.aescrypt.AESCrypt
import kotlin.system.exitProcess

class LicensesProfileService : Service() {

    /**
     * A Handler built without a looper uses the looper of the thread that creates it. Every
     * delayed retry goes through this one handler, so removeCallbacks on it cancels any pending
     * retry.
     */
    private val handler = Handler()
    private var errorMessage: String? = null
    private var receiverRegistered = false

    /**
     * Set in onCreate; endSession dereferences it with !!, so it must be set before any callback
     * can finish the work.
     */
    private var session: ServiceState? = null
    private var running = false
    private lateinit var workerThread: Thread

    /**
     * The persisted count caps restarts: counts 0, 1 and 2 each save count+1 and restart, so there
     * are at most three restarts. Once the count reaches 3, the runnable does nothing.
     */
    private val retryRunnable = object : Runnable {
        override fun run() {
            val retries = getRetryCount()
            if (retries <= 2) {
                saveRetryCount(retries + 1)
                // Releases the session and stops the service before the process is killed in
                // restartApp.
                endSession()
                restartApp()
            }
        }
    }

    private val licenseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action!!

            if (action == "edm.intent.action.license.status") {
                val extras = intent.extras!!
                val status = extras.getString("edm.intent.extra.license.status")!!
                val code = extras.getInt("edm.intent.extra.license.errorcode")

                when {
                    // Code 601 returns at once, so the policy check and splash launch below are
                    // skipped for this broadcast.
                    code == 601 -> return
                    // Any other nonzero code schedules a retry, but the status string is still
                    // checked afterwards.
                    code != 0 -> {
                        errorMessage = "Enterprise License error code : $code"
                        handler.postDelayed(retryRunnable, 5000)
                    }
                }

                if (status != null && status.contentEquals("success")) {
                    App.setElmLicenseActivated(true)
                }

            } else if (action == "edm.intent.action.knox_license.status") {
                val extras = intent.extras!!
                val status = extras.getString("edm.intent.extra.knox_license.status")!!
                val code = extras.getInt("edm.intent.extra.knox_license.errorcode")

                when {
                    code == 601 -> {
                        // For this action, code 601 is handed to App.onKnoxLicenseError601 instead
                        // of being retried.
                        App.onKnoxLicenseError601(context)
                        return
                    }
                    code != 0 -> {
                        errorMessage = "Knox Enterprise License error code : $code"
                        handler.postDelayed(retryRunnable, 5000)
                    }
                }

                if (status != null && status.contentEquals("success")) {
                    App.setKnoxLicenseActivated(true)
                }
            }

            // Final check for policy results
            val policy = KnoxPolicyManager.Companion!!.getInstance()
            // This runs for both actions. Both policy checks passing marks activation, cancels
            // pending retries and may open the splash. Otherwise any pending retry is replaced by
            // a single new 5-second one, so repeated broadcasts do not stack retries.
            if (policy!!.allowStatusBar()) {
                if (KnoxPolicyManager.Companion!!.getInstance()!!.hasCustomSettingPermission()) {
                    App.setKnoxLicenseActivated(true)
                    handler.removeCallbacks(retryRunnable)
                    openSplashIfLicensed()
                } else {
                    errorMessage = "No response"
                    handler.removeCallbacks(retryRunnable)
                    handler.postDelayed(retryRunnable, 5000)
                }
            } else {
                errorMessage = "No response"
                handler.removeCallbacks(retryRunnable)
                handler.postDelayed(retryRunnable, 5000)
            }

            // An activation flag set by an earlier broadcast also counts here, and starts
            // SplashActivity as a fresh task from the receiver's context.
            if (App.isElmLicenseActivated() || App.isKnoxLicenseActivated()) {
                val splashIntent = Intent(applicationContext, SplashActivity::class.java)
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(splashIntent)
            }
        }
    }

    private fun saveRetryCount(count: Int) {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        // commit writes synchronously; restartApp calls exitProcess right after, and a deferred
        // write could be lost.
        sharedPrefs.edit().putInt("retry", count).commit()
    }

    private fun getRetryCount(): Int {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        return sharedPrefs.getInt("retry", 0)
    }

    /**
     * Runs on workerThread, so requestLicenses starts off the main thread; the HTTP work itself
     * goes to App's request queue.
     */
    private val fetchRunnable = Runnable {
        requestLicenses()
    }

    override fun onCreate() {
        super.onCreate()
        // One filter covers both status actions; onReceive tells them apart by action.
        registerReceiver(licenseReceiver, IntentFilter("edm.intent.action.license.status").apply { addAction("edm.intent.action.knox_license.status") })
        receiverRegistered = true
        session = ServiceState.instance.acquire()

        running = false
        // A Thread can be started only once, which is why onStartCommand guards start() with
        // running.
        workerThread = Thread(fetchRunnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // restartApp may have already unregistered the receiver; the flag avoids a second
        // unregister.
        if (receiverRegistered) {
            receiverRegistered = false
            try {
                unregisterReceiver(licenseReceiver)
            } catch (_: Exception) {}
        }
        running = false
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (!running) {
            running = true
            workerThread.start()
        }
        // START_STICKY lets the system recreate the service, and a recreated instance builds a new
        // thread in onCreate.
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? = null

    private fun requestLicenses() {
        // The state is the token that LoginService stored. If it is null or empty, the work ends
        // without a request.
        val state = session!!.getState()
        if (state.isNullOrEmpty()) {
            endSession()
        } else {
            val url = "https://licensing.example/api/v1/deviceprofilelicences/$state"
            val request = EnhancedStringRequest(url, null, createResponseListener(), createErrorListener())
            App.addToRequestQueue(request, "")
        }
    }

    private fun createResponseListener(): Response.Listener<String> {
        return Response.Listener<String> { response ->
            try {
                val json = Gson()
                // The TypeToken keeps the List<LicenseInfo> element type, which erasure would
                // otherwise hide from Gson. Any parse or handling exception posts a retry.
                val listType = object : TypeToken<List<LicenseInfo>>() {}.type
                val licenses: List<LicenseInfo> = json.fromJson(response, listType)
                licenses.forEach { handleProfile(it) }
            } catch (e: Exception) {
                errorMessage = "License invalid error"
                handler.postDelayed(retryRunnable, 5000)
            }
        }
    }

    private fun createErrorListener(): Response.ErrorListener {
        // Every Volley failure, whatever its cause, leads to the same 5-second retry.
        return Response.ErrorListener {
            errorMessage = "Network error"
            handler.postDelayed(retryRunnable, 5000)
        }
    }

    /**
     * Implemented in the native library loaded by the companion object; its result is the key
     * passed to AESCrypt.decrypt.
     */
    external fun stringELM(): String

    /**
     * Only profiles named CSDK or LTE only, compared case-insensitively, are acted on; other names
     * are logged and ignored without a retry.
     */
    private fun handleProfile(license: LicenseInfo) {
        val gson = Gson()
        Log.e("License Profile Service", "RESPONE IS " + gson.toJson(license))

        when {
            license.licenceName.equals("CSDK", ignoreCase = true) ||
                    license.licenceName.equals("LTE only", ignoreCase = true) -> {
                try {
                    // Turns spaces back into '+' so the Base64 ciphertext decodes when '+' arrived
                    // as spaces.
                    val encData: String = AESCrypt.decrypt(stringELM(), license.licenceCode!!.replace(" ", "+"))
                    App.setCsdkCode(encData)
                    Log.e("License Profile Service", "CSDK Code is set")
                    endSession()
                } catch (e: Exception) {
                    handler.postDelayed(retryRunnable, 5000)
                }
            }
        }
    }

    /**
     * stopSelf leads to onDestroy, which unregisters the receiver.
     */
    private fun endSession() {
        session!!.release()
        stopSelf()
    }

    private fun restartApp() {
        if (receiverRegistered) {
            receiverRegistered = false
            try {
                unregisterReceiver(licenseReceiver)
            } catch (_: Exception) {}
        }

        // Relaunches the app through BeginActivity once the process has exited
        val intent = PendingIntent.getActivity(this, 192837, Intent(this, BeginActivity::class.java),
            PendingIntent.FLAG_ONE_SHOT)
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME does not wake the device; the alarm fires 15 seconds from now and
        // relaunches BeginActivity after the process is gone.
        alarmManager[AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 15000L] = intent
        // Ends the process without onDestroy, which is why the receiver is unregistered by hand
        // above.
        exitProcess(2)
    }

    private fun openSplashIfLicensed() {
        val policy = KnoxPolicyManager.Companion!!.getInstance()
        // Checks both policy conditions again before ending the session and opening the splash.
        if (policy!!.allowStatusBar() && policy.hasCustomSettingPermission()) {
            endSession()
            val intent = Intent(applicationContext, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
    }

    companion object {
        init {
            // Runs when the class is first initialized, so the library is loaded before stringELM
            // can be called.
            System.loadLibrary("hello-jni")
        }
    }
}
