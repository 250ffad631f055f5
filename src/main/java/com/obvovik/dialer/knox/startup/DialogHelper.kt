package com.obvovik.dialer.knox.startup

import android.app.Activity
import android.app.AlertDialog

class DialogHelper {
    fun showDialog(activity: Activity, title: String, message: String, cancelable: Boolean) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
