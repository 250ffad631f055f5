/*
 * Decides whether this app is in the background by asking ActivityManager what is in front. On API
 * levels above KITKAT_WATCH it scans running processes marked IMPORTANCE_FOREGROUND for one whose
 * package list holds this app's package name. On older levels it compares the package of the top
 * activity in the most recent task.
 */
package com.obvovik.dialer.knox.startup

import android.app.ActivityManager
import android.content.Context
import android.os.Build

object ForegroundChecker {

    /**
     * Checks the state of the Current Application.
     * @param context
     * @return True if application is currently in background, otherwise False.
     */
    fun isAppInBackground(context: Context): Boolean {
        // Starts as background and flips only on a package match, so when no foreground process
        // lists this package the result is true.
        var isInBackground = true
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            val runningProcesses = am.runningAppProcesses
            for (processInfo in runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (activeProcess in processInfo.pkgList) {
                        if (activeProcess == context.packageName) {
                            isInBackground = false
                        }
                    }
                }
            }
        } else {
            // Requesting one task limits the check to the single most recent task, so only its top
            // activity is compared.
            val taskInfo = am.getRunningTasks(1)
            val componentInfo = taskInfo[0].topActivity
            if (componentInfo!!.packageName == context.packageName) {
                isInBackground = false
            }
        }

        return isInBackground
    }
}
