/*
 * Supplies a device serial string, an MD5 hex helper and a launcher for ErrorDialogActivity.
 * getDeviceSerial tries its sources in order. It reads a serial file through FileUtils, which on
 * Marshmallow or later requires READ_EXTERNAL_STORAGE to be granted. It then tries the value
 * cached in PrefsManager under device_serial_number, several system properties read by reflection,
 * and finally Build.SERIAL. File and cached values have newlines and the _EXAMPLECO_DASH2 suffix
 * removed, and an empty value or the text "null" (in any case) counts as missing.
 */
package com.obvovik.dialer.knox.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.obvovik.dialer.App
import com.obvovik.dialer.storage.FileUtils
import com.obvovik.dialer.storage.PrefsManager
import java.lang.reflect.InvocationTargetException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object DeviceUtils {

    fun getDeviceSerial(): String {
        var deviceSerial: String? = null
        try {
            deviceSerial = if (FileUtils.isMarshmallowOrLater()) {
                if (ContextCompat.checkSelfPermission(App.getInstance()!!.applicationContext, android.Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED) {
                    FileUtils.readSerialNumber(App.getInstance())
                } else {
                    // Without the permission, the file is skipped and the cached value is tried
                    // next.
                    null
                }
            } else {
                FileUtils.readSerialNumber(App.getInstance())
            }

            if (!TextUtils.isEmpty(deviceSerial) && !deviceSerial.equals("null", ignoreCase = true)) {
                deviceSerial = deviceSerial!!.replace("\n", "")
                deviceSerial = deviceSerial!!.replace("_EXAMPLECO_DASH2", "")
            }


            if (!TextUtils.isEmpty(deviceSerial) && !deviceSerial.equals("null", ignoreCase = true)) {
                deviceSerial = deviceSerial!!.replace("\n", "")
                deviceSerial = deviceSerial!!.replace("_EXAMPLECO_DASH2", "")
                // The cache is overwritten only when it already holds a value that differs from
                // the file value, ignoring case. An empty cache is not filled here.
                if (!TextUtils.isEmpty(PrefsManager.getInstance(App.getInstance()).getString("device_serial_number")) && !PrefsManager.getInstance(App.getInstance()).getString("device_serial_number").equals("null", ignoreCase = true)) {
                    val storedDeviceSerial = PrefsManager.getInstance(App.getInstance()).getString("device_serial_number").replace("\n", "").replace("_EXAMPLECO_DASH2", "")
                    if (!storedDeviceSerial.equals(
                                    deviceSerial,
                                    ignoreCase = true
                            )
                    ) {
                        PrefsManager.getInstance(App.getInstance()).putString("device_serial_number", deviceSerial)
                    }
                }

                if (!TextUtils.isEmpty(deviceSerial)) {
                    return deviceSerial
                }

            }


            // Reached only when the file gave no usable serial.
            if (!TextUtils.isEmpty(PrefsManager.getInstance(App.getInstance()).getString("device_serial_number")) && !PrefsManager.getInstance(App.getInstance()).getString("device_serial_number").equals("null", ignoreCase = true)) {

                deviceSerial = PrefsManager.getInstance(App.getInstance()).getString("device_serial_number")

                deviceSerial = deviceSerial!!.replace("\n", "")
                deviceSerial = deviceSerial!!.replace("_EXAMPLECO_DASH2", "")
                if (!TextUtils.isEmpty(deviceSerial) && !deviceSerial.equals("null", ignoreCase = true)) {
                    return deviceSerial
                }

            }

            // Fall back to system properties; a serial made only of zeros counts as missing.
            val spClass = Class.forName("android.os.SystemProperties")
            val method = spClass.getMethod("get", String::class.java)
            // SystemProperties is reached by reflection. Its get method is static, so the class
            // passed as receiver is ignored.
            deviceSerial = method.invoke(spClass, "ril.serialnumber") as String
            if (TextUtils.isEmpty(deviceSerial) || TextUtils.isEmpty(deviceSerial.replace("0".toRegex(), ""))) {
                deviceSerial = method.invoke(spClass, "ro.lenovosn2") as String
            }
            if (TextUtils.isEmpty(deviceSerial) || TextUtils.isEmpty(deviceSerial.replace("0".toRegex(), ""))) {
                deviceSerial = method.invoke(spClass, "sys.serialnumber") as String
            }
            if (TextUtils.isEmpty(deviceSerial) || TextUtils.isEmpty(deviceSerial.replace("0".toRegex(), ""))) {
                deviceSerial = method.invoke(spClass, "ro.serialno") as String
            }
            if (TextUtils.isEmpty(deviceSerial) || TextUtils.isEmpty(deviceSerial.replace("0".toRegex(), ""))) {
                // As the last source, Build.SERIAL is kept without the zero check.
                deviceSerial = Build.SERIAL
            }
        } catch (e: ClassNotFoundException) {
        } catch (e: NoSuchMethodException) {
        } catch (e: IllegalArgumentException) {
        } catch (e: InvocationTargetException) {
        } catch (e: IllegalAccessException) {
        }

        // If one of the caught reflection exceptions occurs, whatever deviceSerial held at that
        // point is returned. A null becomes the string "null" through toString.
        return deviceSerial.toString()

    }

    /**
     * Hashes the UTF-8 bytes of s, Kotlin's default for toByteArray, and returns 32 lowercase hex
     * characters. It returns an empty string if MD5 is unavailable.
     */
    fun md5(s: String): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(s.toByteArray())
            val messageDigest = digest.digest()
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, which gives "ff"
                // rather than a sign-extended value. A value like 10 gives "a", and the loop pads
                // it to "0a".
                var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                while (h.length < 2) h = "0$h"
                hexString.append(h)
            }
            return hexString.toString()

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return ""
    }


    /**
     * The title and message extras are read by ErrorDialogActivity.onCreate. NEW_TASK lets a
     * non-activity context start the activity, and CLEAR_TASK makes the dialog the only activity
     * in its task.
     */
    fun showErrorDialog(context: Context, title: String?, message: String?) {
        val dialogIntent = Intent(context.applicationContext, ErrorDialogActivity::class.java)
        dialogIntent.putExtra("title", title)
        dialogIntent.putExtra("message", message)
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        context.startActivity(dialogIntent)
    }
}
