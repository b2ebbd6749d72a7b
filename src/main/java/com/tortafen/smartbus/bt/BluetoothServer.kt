/*
 * Runs a one-shot RFCOMM server on an IO coroutine scope. startServer opens a listening socket
 * under a service record, waits for a single client and hands it to handleConnection.
 * handleConnection reads one text line, logs it, writes a fixed JSON acknowledgement and closes
 * the client socket. serverSocket is shared with stopServer, and closing it while accept is
 * waiting makes accept throw, which the catch block logs.
 */
package com.tortafen.smartbus.bt

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.util.Log
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BluetoothServer {
    /**
     * Null on devices without Bluetooth; the safe calls then leave serverSocket null, accept is
     * skipped and nothing is logged as an error.
     */
    private val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    /**
     * Clients must connect with this same UUID, because it is the one the service record
     * advertises.
     */
    private val serverUUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    private var serverSocket: BluetoothServerSocket? = null
    private val scope = CoroutineScope(Dispatchers.IO)

    fun startServer() {
        scope.launch {
            try {
                serverSocket = bluetoothAdapter?.listenUsingRfcommWithServiceRecord(
                    "BTService", serverUUID
                )
                Log.d("BluetoothServer", "等待客戶端連線...")

                // Blocks this IO thread until a client connects, and runs only once, so later
                // clients are never accepted.
                val clientSocket: BluetoothSocket? = serverSocket?.accept()
                clientSocket?.let {
                    Log.d("BluetoothServer", "客戶端已連接: ${it.remoteDevice.name}")
                    handleConnection(it)
                }
            } catch (e: Exception) {
                Log.e("BluetoothServer", "伺服器錯誤: ${e.message}")
            }
        }
    }

    private fun handleConnection(socket: BluetoothSocket) {
        scope.launch {
            try {
                val input: InputStream = socket.inputStream
                val output: OutputStream = socket.outputStream

                val reader = BufferedReader(InputStreamReader(input))
                // Blocks until a newline or end of stream, and gives null if the client closes
                // first, which is then logged as "null".
                val jsonInput = reader.readLine()
                Log.d("BluetoothServer", "收到 JSON: $jsonInput")

                // The trailing newline lets a client that reads by lines see where the reply ends.
                val responseJson = "{\"response\":\"Received\"}\n"
                output.write(responseJson.toByteArray())
                output.flush()
            } catch (e: Exception) {
                Log.e("BluetoothServer", "錯誤: ${e.message}")
            } finally {
                // One line and one reply per client, so its connection ends here on every path.
                socket.close()
            }
        }
    }

    fun stopServer() {
        serverSocket?.close()
    }
}
