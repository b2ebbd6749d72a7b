/*
 * Lets the user pick a paired Bluetooth device and exchange newline-terminated text with it over
 * an RFCOMM socket. On creation, the activity asks for BLUETOOTH_CONNECT where needed, then fills
 * the list from the adapter's bonded devices. Tapping a row selects a device, and the button
 * starts a coroutine on the IO dispatcher. That coroutine connects, sends one JSON line, and then
 * toasts each reply line until the stream ends. onDestroy cancels that scope and closes the socket
 * recorded in openSocket.
 */
package com.tortafen.smartbus.bt

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import com.tortafen.smartbus.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.UUID

class BtClientActivity : ComponentActivity() {

    private val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    private lateinit var listView: ListView
    private lateinit var connectButton: Button
    private var selectedDevice: BluetoothDevice? = null

    /**
     * Registered as a field initializer, so it exists before the activity starts. A denial only
     * logs and toasts, leaving the list empty until requestBluetoothPermissions runs again.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (!isGranted) {
            Log.e("BtClientActivity", "使用者拒絕 BLUETOOTH_CONNECT 權限")
            Toast.makeText(this, "請授權藍牙權限以連接裝置", Toast.LENGTH_LONG).show()
        } else loadPairedDevices()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bt_client)

        listView = findViewById(R.id.device_list)
        connectButton = findViewById(R.id.btn_connect)

        // The paired list is loaded once BLUETOOTH_CONNECT is held (Android 12+).
        requestBluetoothPermissions()

        // The tapped position is resolved against a freshly fetched bondedDevices set by iteration
        // index, the same order loadPairedDevices used to build the rows.
        listView.setOnItemClickListener { _, _, position, _ ->
            selectedDevice = bluetoothAdapter?.bondedDevices?.elementAt(position)
            Toast.makeText(this, "選擇裝置: ${selectedDevice?.name}", Toast.LENGTH_SHORT).show()
        }

        // A row must be tapped first; with no selection the button only shows a toast.
        connectButton.setOnClickListener {
            selectedDevice?.let {
                connectToServer(it)
            } ?: Toast.makeText(this, "請選擇裝置", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each early exit toasts and returns without setting an adapter, so the list stays blank and
     * no row can be selected.
     */
    private fun loadPairedDevices() {
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "裝置不支援藍牙", Toast.LENGTH_LONG).show()
            return
        }
        if (!bluetoothAdapter.isEnabled) {
            Toast.makeText(this, "請開啟藍牙", Toast.LENGTH_LONG).show()
            return
        }

        val pairedDevices = bluetoothAdapter.bondedDevices
        if (pairedDevices.isNullOrEmpty()) {
            Toast.makeText(this, "沒有已配對的裝置", Toast.LENGTH_LONG).show()
            return
        }

        // Each row shows the device name followed by its address in parentheses; a device with no
        // name shows "null".
        val deviceList = pairedDevices.map { "${it.name} (${it.address})" }
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, deviceList)
        listView.adapter = adapter
    }

    private val uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * The latest connection, closed at destroy: cancelling the scope alone does not wake a blocked
     * connect() or readLine().
     */
    @Volatile private var openSocket: BluetoothSocket? = null

    /**
     * Every tap launches an independent coroutine, so earlier connections keep running and
     * openSocket tracks only the most recent one.
     */
    private fun connectToServer(device: BluetoothDevice) {
        scope.launch {
            var socket: BluetoothSocket? = null
            try {
                // 嘗試連接到伺服器
                socket = device.createRfcommSocketToServiceRecord(uuid)
                // Stored before connect() so that onDestroy can close a socket that is still
                // blocked inside connect().
                openSocket = socket
                socket.connect()
                Log.d("BtClientActivity", "已連接到伺服器: ${device.name}")

                val outputStream: OutputStream = socket.outputStream
                val inputStream = socket.inputStream
                val reader = BufferedReader(InputStreamReader(inputStream))

                // 發送一條訊息
                outputStream.write("{\"message\":\"Hello, Server!\"}\n".toByteArray())
                outputStream.flush()
                Log.d("BtClientActivity", "已發送 JSON: {\"message\":\"Hello, Server!\"}")

                // 監聽伺服器回應
                while (socket.isConnected) {
                    val response = reader.readLine() ?: break
                    Log.d("BtClientActivity", "收到伺服器訊息: $response")
                    // Toasts must be shown on the main thread, and the loop waits here before
                    // reading the next line.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(this@BtClientActivity, "收到: $response", Toast.LENGTH_SHORT).show()
                    }
                }

                Log.e("BtClientActivity", "Server 已斷線")

            } catch (e: Exception) {
                Log.e("BtClientActivity", "連線失敗: ${e.message}")
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@BtClientActivity, "連線失敗: ${e.message}", Toast.LENGTH_LONG).show()
                }
            } finally {
                // Every path, a closed stream, a failure or a cancel, ends the connection here.
                socket?.close()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The read loop toasts from this activity, so it ends with it.
        scope.cancel()
        openSocket?.close()
    }

    private fun requestBluetoothPermissions() {
        // Below Android 12 no runtime permission is requested and the list loads directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissionLauncher.launch(android.Manifest.permission.BLUETOOTH_CONNECT)
                return
            }
        }
        loadPairedDevices()
    }
}
