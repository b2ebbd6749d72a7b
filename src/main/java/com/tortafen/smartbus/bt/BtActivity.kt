/*
 * Screen that starts BluetoothServerService as a foreground service and also binds to it, getting
 * the service instance through its LocalBinder. The send button forwards a fixed JSON alert to
 * that instance. Because the service is started as well as bound, unbinding in onDestroy does not
 * stop it.
 */
package com.tortafen.smartbus.bt

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.tortafen.smartbus.R
import com.tortafen.smartbus.bt.service.BluetoothServerService

class BtActivity : AppCompatActivity() {

    /**
     * Guards unbindService in onDestroy, and is set only once the connection callback has arrived.
     */
    private var isServiceBound = false
    private var bluetoothService: BluetoothServerService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bt)

        val btnSend: Button = findViewById(R.id.btn_send)
        startBluetoothServerService()
        bindBluetoothService()

        btnSend.setOnClickListener {
            // The safe call makes clicks do nothing until the binding completes or after the
            // service disconnects.
            bluetoothService?.sendMessageToClient("{\"alert\":\"Message from Server!\"}")
        }

    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // The cast holds only while the service runs in this process and returns its
            // LocalBinder; otherwise it throws ClassCastException.
            val binder = service as BluetoothServerService.LocalBinder
            bluetoothService = binder.getService()
            isServiceBound = true
            Log.d("BtActivity", "BluetoothServerService 已綁定")
        }

        // Android calls this when the service's process is lost unexpectedly, not on
        // unbindService.
        override fun onServiceDisconnected(name: ComponentName?) {
            bluetoothService = null
            isServiceBound = false
            Log.d("BtActivity", "BluetoothServerService 已斷開")
        }
    }

    private fun startBluetoothServerService() {
        val intent = Intent(this, BluetoothServerService::class.java)
        // On newer Android versions the service must call startForeground soon after this, or the
        // system stops it.
        ContextCompat.startForegroundService(this, intent)
    }

    private fun bindBluetoothService() {
        val intent = Intent(this, BluetoothServerService::class.java)
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isServiceBound) {
            unbindService(serviceConnection)
            isServiceBound = false
        }
    }
}
