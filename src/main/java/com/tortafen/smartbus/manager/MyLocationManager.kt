/*
 * Holds one LocationManager registration for the whole app and passes each GPS fix to an optional
 * callback and to EbusManager. setLocationManager registers the listener and sets the callback,
 * and setRouteUsbSerialDevice supplies the device for announcements. The two can be called in
 * either order. Fixes that arrive before the device is set are still checked, but their message is
 * dropped.
 */
package com.tortafen.smartbus.manager

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.felhr.usbserial.UsbSerialDevice
import com.tortafen.smartbus.serialport.SerialPortManager
import com.tortafen.smartbus.serialport.devices.RoadNameDisplayCmdHelper

/**
 * App-wide GPS listener. Each fix goes to the caller's callback and to EbusManager; the stop
 * announcement EbusManager returns is written to the road-name display once a route device is set.
 */
class MyLocationManager private constructor(private val context: Context) {

    private var mLocationCallback: ((Location) -> Unit)? = null
    private var mRouteUsbSerialDevice: UsbSerialDevice? = null

    private val mLocationListener = LocationListener { location ->
        mLocationCallback?.invoke(location)
        // A null result ends the handling of this fix, after the callback has already run.
        val msg = EbusManager.getInstance().checkLocation(location) ?: return@LocationListener
        mRouteUsbSerialDevice?.let {
            SerialPortManager().writeToUsbSerialDevice2(it,
                RoadNameDisplayCmdHelper.getInstance().getCmdToSerial(0, 'D', false, 5, false, msg))
        }
    }

    /**
     * Callers check the location permission first.
     */
    @SuppressLint("MissingPermission")
    fun setLocationManager(callback: ((Location) -> Unit)? = null) {
        mLocationCallback = callback
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Asks for at most one update per 1000 ms, with no minimum distance, delivered on the main
        // looper, so the listener and the callback run on the main thread.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, mLocationListener, Looper.getMainLooper())
    }

    fun setRouteUsbSerialDevice(usbSerialDevice: UsbSerialDevice) {
        mRouteUsbSerialDevice = usbSerialDevice
    }

    companion object {
        private var mInstance: MyLocationManager? = null

        @JvmStatic
        fun getInstance(context: Context): MyLocationManager {
            if (mInstance == null)
                // applicationContext keeps the instance from holding the caller's Activity; later
                // calls reuse the instance and ignore their context.
                mInstance = MyLocationManager(context.applicationContext)
            return mInstance!!
        }
    }
}
