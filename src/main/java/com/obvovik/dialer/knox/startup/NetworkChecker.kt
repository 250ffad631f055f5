package com.obvovik.dialer.knox.startup

import android.content.Context
import android.net.ConnectivityManager

class NetworkChecker(private val context: Context) {

    private fun activeNetwork() =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    /** True only when the active network is connected. */
    fun isConnected(): Boolean = activeNetwork()?.isConnected == true

    /** True while the active network is connected or still connecting. */
    fun isNetworkAvailable(): Boolean = activeNetwork()?.isConnectedOrConnecting == true
}
