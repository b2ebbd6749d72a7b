/*
 * Runs a foreground service that listens for one Bluetooth RFCOMM client on an IO coroutine and
 * logs each newline-terminated line it receives. Components that bind get the service through
 * LocalBinder and call sendMessageToClient to write lines back over the stored client socket. The
 * accept, read and send coroutines and onDestroy all share serverSocket and clientSocket. onCreate
 * posts the foreground notification before it starts listening.
 */
package com.tortafen.smartbus.bt.service

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class BluetoothServerService : Service() {

    /**
     * This is null on a device without Bluetooth. The safe call then leaves serverSocket null,
     * accept is skipped and the listening coroutine ends without logging.
     */
    private val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    private var serverSocket: BluetoothServerSocket? = null
    private var clientSocket: BluetoothSocket? = null
    /**
     * A client must connect with this same UUID for listenUsingRfcommWithServiceRecord to match
     * it.
     */
    private val serverUUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    /**
     * Every blocking socket call runs in this scope. Cancelling it does not unblock accept or
     * readLine; closing the sockets does.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    private val binder = LocalBinder()
    inner class LocalBinder : Binder() {
        fun getService(): BluetoothServerService = this@BluetoothServerService
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        startForegroundService()
        startBluetoothServer()
    }

    @SuppressLint("MissingPermission")
    private fun startForegroundService() {
        val channelId = "BluetoothServerServiceChannel"
        val channel = NotificationChannel(channelId, "Bluetooth Server", NotificationManager.IMPORTANCE_LOW)
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(channel)

        val notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle("Bluetooth Server")
            .setContentText("等待客戶端連接...")
            .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
            .build()

        startForeground(1, notification)
    }

    @SuppressLint("MissingPermission")
    private fun startBluetoothServer() {
        scope.launch {
            try {
                serverSocket = bluetoothAdapter?.listenUsingRfcommWithServiceRecord("BTService", serverUUID)
                Log.d("BluetoothServerService", "等待客戶端連線...")

                // accept blocks until a client connects. It runs once, so any later client is not
                // accepted while the service lives.
                val socket = serverSocket?.accept() // 只允許一個客戶端連線
                if (socket != null) {
                    Log.d("BluetoothServerService", "客戶端已連接: ${socket.remoteDevice.name}")
                    // This is kept so sendMessageToClient can reach the client. It is never reset
                    // to null after a disconnect, so sending relies on the isConnected check.
                    clientSocket = socket // 儲存客戶端 Socket
                    handleConnection(socket)
                }
            } catch (e: Exception) {
                Log.e("BluetoothServerService", "伺服器錯誤: ${e.message}")
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun handleConnection(socket: BluetoothSocket) {
        // Reading runs in its own coroutine, so the accept coroutine can finish.
        scope.launch {
            try {
                val inputStream = socket.inputStream
                val reader = BufferedReader(InputStreamReader(inputStream))

                while (socket.isConnected) {
                    // readLine returns null at end of stream, which ends the loop. A socket closed
                    // in onDestroy makes it throw instead, which lands in the catch.
                    val jsonRawString = reader.readLine() ?: break // 讀入 JSON 字串
                    Log.d("BluetoothServerService", "收到 JSON: $jsonRawString")
                }
                Log.e("BluetoothServerService", "Client 已斷線")
            } catch (e: Exception) {
                Log.e("BluetoothServerService", "錯誤: ${e.message}")
            }
        }
    }

    // 這個方法讓伺服器能夠回傳訊息給客戶端
    fun sendMessageToClient(message: String) {
        scope.launch {
            try {
                // This is null until a client has connected.
                if (clientSocket == null) {
                    Log.e("BluetoothServerService", "無法發送訊息: 客戶端已斷線")
                    return@launch
                }

                if (!clientSocket!!.isConnected) {
                    Log.e("BluetoothServerService", "無法發送訊息: 客戶端已斷線")
                    return@launch
                }

                val outputStream = clientSocket?.outputStream
                outputStream?.apply {
                    // Each message ends with one newline, the same framing the reader uses with
                    // readLine.
                    write((message + "\n").toByteArray()) // 確保訊息結尾有換行符號
                    flush()
                    Log.d("BluetoothServerService", "已發送訊息: $message")
                } ?: Log.e("BluetoothServerService", "OutputStream 為 null，無法發送")
            } catch (e: Exception) {
                Log.e("BluetoothServerService", "發送訊息失敗: ${e.message}")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closing the sockets first makes a pending accept or readLine throw, which lets those
        // coroutines end before the scope is cancelled.
        serverSocket?.close()
        clientSocket?.close()
        scope.cancel()
    }
}
