package com.rentelin.rashifolyearly.utils

import android.content.Context
import android.net.ConnectivityManager

class ConnectionCheck(private val context: Context) {

    // True only when there is an active network and it is connected.
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
