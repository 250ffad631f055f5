/*
 * Logs the device in on a worker thread by requesting a token built from the device serial and an
 * MD5 hash. On success it stores the token in ServiceState and PrefsManager, then starts
 * ConfigurationService and LicensesProfileService, which reads that token. On failure or an empty
 * token it clears the stored token and starts SubscriptionService if a subscription code is saved.
 * Both outcomes send the local "getConfigurationListReceiver" broadcast. onCreate stops any
 * running SubscriptionService before login begins.
 */
package com.obvovik.dialer.knox.license

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.config.sync.remote.service.ConfigurationService
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.obvovik.dialer.App
import com.obvovik.dialer.knox.services.CloudLogger
import com.obvovik.dialer.knox.startup.NetworkChecker
import com.obvovik.dialer.knox.utils.DeviceUtils
import com.obvovik.dialer.storage.PrefsManager
import com.obvovik.smartdialer.R

class LoginService : Service() {

    private lateinit var workerThread: Thread
    private var running = false
    /**
     * Set to the service itself in onCreate; the worker and the Volley listeners use it.
     */
    lateinit var appContext: Context

    private val startRunnable = object : Runnable {
        override fun run() {
            // Connectivity is checked again on the worker, because it can change after
            // onStartCommand.
            if (NetworkChecker(appContext).isConnected()) {
                requestAuthToken()
            } else {
                Toast.makeText(applicationContext, "No Internet Connection", Toast.LENGTH_SHORT).show()
                finishService()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        running = false
        // The returned value is not kept here; LicensesProfileService acquires its own session.
        ServiceState.instance.acquire()

        workerThread = Thread(startRunnable)
        stopService(Intent(applicationContext, SubscriptionService::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        running = false
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // When offline, the service stops before the worker starts, yet the method still returns
        // START_STICKY.
        if (!NetworkChecker(appContext).isConnected()) {
            Toast.makeText(applicationContext, "No Internet Connection", Toast.LENGTH_SHORT).show()
            finishService()
            return START_STICKY
        }

        if (!running) {
            running = true
            workerThread.start()
        }

        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? = null

    private fun requestAuthToken() {
        val serial = DeviceUtils.getDeviceSerial()
        // The hashed password and the serial become path segments of the authentication URL.
        val md5Password = DeviceUtils.md5("PASSWORD_PLACEHOLDER")
        val authUrl = "https://licensing.example/api/v1/authenticate/$serial/$md5Password"

        val tokenRequest = GsonRequest(
            authUrl,
            TokenResponse::class.java,
            null,
            createResponseListener(),
            createErrorListener()
        )

        // 20-second timeout and one retry. With the default backoff multiplier of 1, the retry
        // waits 20000 + 20000 × 1 = 40000 ms.
        tokenRequest.setRetryPolicy(DefaultRetryPolicy(
            20000,
            1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ))

        App.addToRequestQueue(tokenRequest, "")
    }

    private fun createResponseListener(): Response.Listener<TokenResponse> {
        return Response.Listener<TokenResponse> { response ->
            val token = response?.token ?: ""

            // A null response or a missing token is treated as failure, as in the error listener.
            if (token.isNotEmpty()) {
                val prefs = PrefsManager.getInstance(appContext)
                val subscriptionCode: String = prefs.getString("subscription_code")

                try {
                    if (!TextUtils.isEmpty(subscriptionCode) && subscriptionCode.contains("-")) {
                        // Keeps the text before the first '-': a code of "12-AB" stores profile_id
                        // "12".
                        val profileId = subscriptionCode.split("-")[0]
                        PrefsManager.getInstance(appContext).putString("profile_id", profileId)
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

                // The token is stored before LicensesProfileService starts, because
                // requestLicenses reads it through getState.
                ServiceState.instance.setState(token)
                PrefsManager.getInstance(appContext).putString("api_token", token)

                LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(Intent("getConfigurationListReceiver"))

                CloudLogger.instance.send(appContext, "Device added to system ", getString(R.string.ok))

                startService(Intent(appContext, ConfigurationService::class.java))
                startLicenseService()

            } else {
                // Clears the stored token so that listeners of the broadcast below see no valid
                // login.
                PrefsManager.getInstance(appContext).putString("api_token", "")
                LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(Intent("getConfigurationListReceiver"))
                startSubscriptionIfPresent()
                finishService()
            }
        }
    }

    private fun createErrorListener(): Response.ErrorListener {
        return Response.ErrorListener {
            PrefsManager.getInstance(appContext).putString("api_token", "")
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(Intent("getConfigurationListReceiver"))

            startSubscriptionIfPresent()
            finishService()
        }
    }

    private fun finishService() {
        stopSelf()
    }

    fun startSubscriptionIfPresent() {
        // A missing code becomes an empty string, so the trim below cannot fail on null.
        val subscriptionCode = if (PrefsManager.getInstance(this).getString("subscription_code") != null)
            PrefsManager.getInstance(this).getString("subscription_code") as String
        else ""

        Log.e("Splash", "Subscription Code Is : $subscriptionCode")

        try {
            // A code made only of whitespace counts as absent, and no SubscriptionService is
            // started.
            if (!TextUtils.isEmpty(subscriptionCode.trim())) {
                val intent = Intent(baseContext, SubscriptionService::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                baseContext.startService(intent)
                finishService()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startLicenseService() {
        Log.e("Login Service", "@135")
        startService(Intent(appContext, LicensesProfileService::class.java))
        // The login-pending flag is cleared only here, on the successful token path.
        App.setLoginPending(false)
        finishService()
    }
}
