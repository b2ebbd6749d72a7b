/*
 * Keeps the device's most recent location in a process-wide singleton, fed by Android
 * LocationManager callbacks that run on a dedicated HandlerThread. setLocationHelper checks
 * permission, starts that thread, registers a listener for every provider and starts a watchdog
 * thread. The watchdog clears the stored location once its timestamp stops changing. Listeners and
 * watchdog both write through setNewLocation, getLastLocation reads the field, and removeUpdate
 * unregisters the listeners and interrupts the watchdog.
 */
package com.tortafen.smartbus

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.HandlerThread

import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker

import com.tortafen.smartbus.common.DebugHelper

object LocationHelper {

    private const val TAG = "LocationHelper"

    /**
     * Shared between the looper thread and the watchdog; null means no fix yet or the last fix
     * went stale.
     */
    private var mLocation: Location? = null

    // check location
    private var mLastLocationTime: Long = 0
    /**
     * Number of consecutive one-second polls that saw the same fix timestamp.
     */
    private var mCheckCount = 0
    private var mCheckThread: Thread? = null

    /**
     * Polls once a second. Example: if fixes stop arriving, the count reaches 6 after about six
     * polls, passes the limit of 5 and the location is cleared. A fix that keeps the same
     * timestamp for 30 s is cleared after about 6 s.
     */
    private fun startCheckLocationThread() {
        synchronized(this) {
            val runnable = {
                while (true) {
                    val location = mLocation
                    if (location != null) {
                        // An unchanged timestamp means no newer fix arrived since the previous
                        // poll.
                        if (mLastLocationTime == location.time) {
                            mCheckCount++

                            if (mCheckCount > 5) {
                                DebugHelper.debugLog(TAG, "mLastLocationCount > 5 thread id " + Thread.currentThread().id)
                                // After clearing, the loop skips all checks until a listener
                                // stores a new fix.
                                setNewLocation(null)
                                mCheckCount = 0
                            }
                        }  else {
                            mCheckCount = 0
                            mLastLocationTime = location.time

                            DebugHelper.debugLog(
                                TAG,
                                "time " + System.currentTimeMillis() + " " + Thread.currentThread().id + " " + location.speed
                            )
                        }
                    }

                    try {
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        // closeCheckThread ends the loop.
                        break
                    }
                }
            }

            mCheckThread = Thread(runnable)
            mCheckThread!!.start()
        }
    }

    private fun closeCheckThread() {
        // Without a running watchdog this does nothing, so repeated calls are harmless.
        if (mCheckThread != null && !mCheckThread!!.isInterrupted) {
            mCheckThread!!.interrupt()
            // A later setLocationHelper starts a new check thread.
            mCheckThread = null
        }
    }

    // location set up
    lateinit var mLocMgr: LocationManager
    lateinit var mHandlerThread: HandlerThread

    /**
     * Returns true only when both fine and coarse location are denied, so either grant is enough;
     * a NullPointerException from the check is treated as denied.
     */
    private fun notGrantedPermission(context: Context): Boolean {
        return try {
            PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PermissionChecker.PERMISSION_DENIED && PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PermissionChecker.PERMISSION_DENIED
        } catch (e: NullPointerException) {
            true
        }
    }

    /**
     * Without permission this returns before mLocMgr is set, so a later removeUpdate does nothing.
     * Each call starts a new HandlerThread, but only one watchdog is ever running.
     */
    fun setLocationHelper(context: Context) {
        if (notGrantedPermission(context)) {
            return
        }

        // Must start before requestLocationUpdate, which passes this thread's looper so that
        // callbacks run on it.
        mHandlerThread = HandlerThread("LocationThread")
        mHandlerThread.start()

        mLocMgr = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        requestLocationUpdate(context, mLocMgr)

        if (mCheckThread == null) {
            startCheckLocationThread()
        }
    }

    /**
     * Repeats the permission check right before the requests.
     */
    private fun requestLocationUpdate(context: Context, locMgr: LocationManager) {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_DENIED &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_DENIED
        ) {
            return
        }

        for (provider in locMgr.allProviders) {
            if (provider != null) {
                // GPS asks for an update every 1000 ms with no minimum distance. Every other
                // provider asks for 30000 ms and 100 m.
                if (provider == "gps") {
                    locMgr.requestLocationUpdates(
                        provider,
                        1000,
                        0f, mGpsLocationListener, mHandlerThread.looper
                    )
                } else {
                    locMgr.requestLocationUpdates(
                        provider,
                        30000,
                        100f, mNetworkLocationListener, mHandlerThread.looper
                    )
                }
            }
        }
    }

    private val mGpsLocationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            setNewLocation(location)
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

        }

        override fun onProviderEnabled(provider: String) {

        }

        override fun onProviderDisabled(provider: String) {

        }
    }

    private val mNetworkLocationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // Drops GPS fixes so that only the GPS listener stores them.
            if (location.provider == "gps") {
                return
            }

            setNewLocation(location)
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

        }

        override fun onProviderEnabled(provider: String) {

        }

        override fun onProviderDisabled(provider: String) {

        }
    }

    /**
     * Locks the same object monitor as startCheckLocationThread.
     */
    @Synchronized
    fun setNewLocation(location: Location?) {
        mLocation = location

        if (location != null) {
            DebugHelper.debugLog(
                TAG,
                "get location from thread " + Thread.currentThread().id.toString() + " " + location.provider
            )
        }
    }

    fun removeUpdate() {
        // Skipped when setLocationHelper never got past its permission check.
        if (::mLocMgr.isInitialized) {
            try {
                mLocMgr.removeUpdates(mGpsLocationListener)
                mLocMgr.removeUpdates(mNetworkLocationListener)

                closeCheckThread()

            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reads without locking and returns null before the first fix or after the watchdog clears a
     * stale one.
     */
    fun getLastLocation(): Location? {
        return mLocation
    }
}
