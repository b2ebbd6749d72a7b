/*
 * Provides network diagnostics. One function pings a host and builds a text report, one checks
 * connectivity on a background thread and shows the result in a toast, and one finds the device's
 * first non-loopback IPv4 address.
 */
package com.tortafen.smartbus.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.SpannableString

import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.NetworkObservable
import com.tortafen.smartbus.common.Utility
import com.qiniu.android.netdiag.Ping

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

import kotlinx.coroutines.CompletableDeferred

object NetworkManager {
    private val TAG = NetworkManager::class.java.simpleName

    //檢查Ping網連線狀況
    suspend fun executePing(name: String, ip: String): SpannableString {
        // Turns the callback-based ping into a suspend function: await suspends the caller until
        // complete() supplies the report.
        val response = CompletableDeferred<SpannableString>()
        // Sends 4 packets; the per-line output goes only to the debug log.
        Ping.start(ip, 4, { s ->
            DebugHelper.debugLog(TAG, "Ping: $s")
        }, object : Ping.Callback {
            override fun complete(r: Ping.Result) {
                val percent: Int
                // Integer percentage, for example 1 dropped of 4 gives 25; a count of 0 gives 0
                // instead of dividing by zero.
                if (r.count != 0)
                    percent = (r.dropped * 100 / r.count)
                else
                    percent = 0

                // The average time falls into one of four bands: (0, 500], (500, 2000], above
                // 2000, and any value of 0 or below, which gets the no-reply label.
                val netText = "\n" + name + " 連線狀態: " + (if (0 < r.avg && r.avg <= 500) "良好" else if (500 < r.avg && r.avg <= 2000) "普通" else if (r.avg > 2000) "不良" else "無回應") + "\n"

                response.complete(SpannableString(StringBuilder().apply {
                    append(r.ip
                            + " ping statistics \n" + r.count + " packets transmitted, " + (r.count - r.dropped) + " received, " + percent + "% packet loss \nmin/avg/max/mdev = " + r.min + "/" + r.avg + "/" + r.max + "/" + r.stddev + " ms")
                    append(netText)
                }.toString()))
            }
        })
        return response.await()
    }

    //檢查網路狀況
    fun checkNetworkConnected(context: Context, onConnected: (Boolean) -> Unit) {
        // onConnected runs on this worker thread, not the main thread; only the toast is posted to
        // the main looper.
        val mThread = Thread {
            val success = NetworkObservable.getInstance(context).isPingGoogleSuccess(context)
            onConnected.invoke(success)
            Handler(Looper.getMainLooper()).post {
                Utility.showToast(context, "網路連線狀態: $success")
            }
        }
        mThread.start()
    }

    //取得裝置IP
    fun getLocalIpAddress(): String {
        // Walks the interfaces and their addresses in enumeration order and returns the first IPv4
        // address that is not loopback; returns an empty string if none exists or a
        // SocketException occurs.
        try {
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val networkInterface = en.nextElement()
                val inetAddresses = networkInterface.inetAddresses
                while (inetAddresses.hasMoreElements()) {
                    val inetAddress = inetAddresses.nextElement()
                    if (!inetAddress.isLoopbackAddress) {
                        if (inetAddress is Inet4Address) {
                            return inetAddress.getHostAddress()
                        }
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        return ""
    }
}
