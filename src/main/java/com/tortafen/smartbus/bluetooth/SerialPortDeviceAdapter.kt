/*
 * Shows a list of USB devices, one row each, with the device name, the name DeviceDispatcher has
 * assigned to it, and SerialPortManager's driver name. Rows whose assignment DeviceDispatcher
 * reports as correct are drawn bold in the primary color. Tapping a row opens a spinner dialog of
 * DeviceDispatcher.SUPPORT_DEVICES. The chosen entry reopens that serial device through
 * DeviceDispatcher, and the whole list redraws one second later. The context must be an Activity,
 * because the click handler casts it.
 */
package com.tortafen.smartbus.bluetooth

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.hardware.usb.UsbDevice
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tortafen.smartbus.R
import com.tortafen.smartbus.serialport.DeviceDispatcher
import com.tortafen.smartbus.serialport.SerialPortManager
import com.tortafen.smartbus.ui.AlertDialogHelper

import android.widget.TextView

class SerialPortDeviceAdapter(val context: Context, private var data: ArrayList<UsbDevice>) :
    RecyclerView.Adapter<SerialPortDeviceAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_serialport_device, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = data[position]
        val deviceName = device.deviceName
        val driverName = SerialPortManager.getDriverName(device)
        val assignedDeviceName = DeviceDispatcher.getAssignedDevice(deviceName)
        val isAssignedDeviceCorrect = DeviceDispatcher.getIsAssignedDeviceCorrect(deviceName)
        with(holder.itemView) {
            findViewById<TextView>(R.id.item_serial_port_device_name).apply {
                text =
                    "Device:" + deviceName + ", ConnectDevice:" + assignedDeviceName + ", DriverName:" + driverName
                // Both branches set the color and the typeface. Holders are recycled, so a row
                // could otherwise keep the style of a row bound to it before.
                if (isAssignedDeviceCorrect) {
                    setTextColor(this@SerialPortDeviceAdapter.context.getColor(R.color.colorPrimary))
                    typeface = Typeface.DEFAULT_BOLD
                } else {
                    setTextColor(this@SerialPortDeviceAdapter.context.getColor(R.color.colorDarkGray))
                    typeface = Typeface.DEFAULT
                }
            }
        }

        // The listener is replaced on every bind, so it always captures the deviceName of the
        // row's current position.
        holder.itemView.setOnClickListener {
            // If the adapter was built with a context that is not an Activity, this cast throws
            // ClassCastException when the row is tapped.
            AlertDialogHelper.getSpinnerAlertDialog(
                context as Activity,
                "Select Device",
                DeviceDispatcher.SUPPORT_DEVICES,
                {
                    DeviceDispatcher.reOpenSerialDevice(it, deviceName)
                    // Redraws all rows after 1000 ms, so each rebind reads DeviceDispatcher's
                    // assignment and correctness state again after the reopen call.
                    Handler().postDelayed({
                        notifyDataSetChanged()
                    }, 1000)
                }).show()
        }
    }
}
