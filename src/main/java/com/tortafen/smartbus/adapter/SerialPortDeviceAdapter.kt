/*
 * Shows the attached USB devices in a RecyclerView, one row per device, and lets the user reassign
 * a row to another device type. Each row reads the driver name from SerialPortManager, and the
 * assigned device and whether that assignment is correct from DeviceDispatcher, all keyed by the
 * USB device name. Tapping a row opens a spinner dialog listing DeviceDispatcher.SUPPORT_DEVICES.
 * The choice reopens the serial device under that USB name, and the whole list rebinds one second
 * later. The context passed in must be an Activity, because the click handler casts it.
 */
package com.tortafen.smartbus.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.hardware.usb.UsbDevice
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortafen.smartbus.R
import com.tortafen.smartbus.serialport.DeviceDispatcher
import com.tortafen.smartbus.serialport.SerialPortManager
import com.tortafen.smartbus.ui.AlertDialogHelper

class SerialPortDeviceAdapter(private val context: Context, private var data: ArrayList<UsbDevice>) :
    RecyclerView.Adapter<SerialPortDeviceAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_serialport_device, parent, false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val usbDevice = data[position]
        val usbDeviceName = usbDevice.deviceName
        val driverName = SerialPortManager.getDriverName(usbDevice)
        // The USB device name, for example a device path, is the key for both DeviceDispatcher
        // lookups.
        val assignedDevice = DeviceDispatcher.getAssignedDevice(usbDeviceName)
        val isAssignedDeviceCorrect = DeviceDispatcher.getIsAssignedDeviceCorrect(usbDeviceName)



        holder.itemView.findViewById<TextView>(R.id.item_serial_port_device_name).text = "Device:" + usbDeviceName + ", ConnectDevice:" + assignedDevice + ", DriverName:" + driverName

        // Both branches set the color and the typeface because holders are recycled; without the
        // else branch a reused row could keep the bold highlight of an earlier device.
        if(isAssignedDeviceCorrect)
        {
            holder.itemView.findViewById<TextView>(R.id.item_serial_port_device_name).setTextColor(context.getColor(R.color.colorPrimary))
            holder.itemView.findViewById<TextView>(R.id.item_serial_port_device_name).typeface = Typeface.DEFAULT_BOLD
        }
        else
        {
            holder.itemView.findViewById<TextView>(R.id.item_serial_port_device_name).setTextColor(context.getColor(R.color.colorDarkGray))
            holder.itemView.findViewById<TextView>(R.id.item_serial_port_device_name).typeface = Typeface.DEFAULT
        }

        holder.itemView.setOnClickListener {
            // The cast throws ClassCastException when the adapter was built with a non-Activity
            // context.
            AlertDialogHelper.getSpinnerAlertDialog(context as Activity, "Select Device", DeviceDispatcher.SUPPORT_DEVICES){
                DeviceDispatcher.reOpenSerialDevice(it, usbDeviceName)

                // The refresh runs one second after the reopen call, and the rebind reads the
                // assignment state from DeviceDispatcher again.
                val handler = Handler()
                val runnable = Runnable {
                    notifyDataSetChanged()
                }
                handler.postDelayed(runnable, 1000)
            }.show()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
