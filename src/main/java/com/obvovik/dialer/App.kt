package com.obvovik.dialer

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.obvovik.dialer.knox.utils.DeviceUtils

class App : Application() {

    private var requestQueue: RequestQueue? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private const val TAG = "App"

        @JvmField
        var instance: App? = null

        fun getInstance(): App? = instance

        fun getApplication(): Application = instance!!

        /** One Volley queue for the whole app, made on first use. */
        @JvmStatic
        @Synchronized
        fun <T> addToRequestQueue(request: Request<T>, tag: String) {
            val app = instance!!
            if (app.requestQueue == null) {
                app.requestQueue = Volley.newRequestQueue(app.applicationContext)
            }
            request.tag = if (TextUtils.isEmpty(tag)) TAG else tag
            app.requestQueue!!.add(request)
        }

        @JvmStatic
        fun savePreference(context: Context, key: String, value: String) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply()
        }

        @JvmStatic
        fun getStringPreference(context: Context, key: String): String =
            PreferenceManager.getDefaultSharedPreferences(context).getString(key, "")!!

        @JvmStatic
        fun putIntPreference(context: Context, key: String, value: Int) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply()
        }

        private fun putFlag(key: String, value: Boolean) {
            PreferenceManager.getDefaultSharedPreferences(instance!!).edit().putBoolean(key, value).apply()
        }

        private fun getFlag(key: String): Boolean =
            PreferenceManager.getDefaultSharedPreferences(instance!!).getBoolean(key, false)

        fun setLoginPending(pending: Boolean) = putFlag("login_pending", pending)

        fun setElmLicenseActivated(activated: Boolean) = putFlag("elm_license_activated", activated)

        fun isElmLicenseActivated(): Boolean = getFlag("elm_license_activated")

        fun setKnoxLicenseActivated(activated: Boolean) = putFlag("knox_license_activated", activated)

        fun isKnoxLicenseActivated(): Boolean = getFlag("knox_license_activated")

        fun setCsdkCode(code: String) = savePreference(instance!!, "csdk_code", code)

        fun onKnoxLicenseError601(context: Context) {
            DeviceUtils.showErrorDialog(context, "Knox License Error", "Knox Enterprise License error code : 601")
        }
    }
}
