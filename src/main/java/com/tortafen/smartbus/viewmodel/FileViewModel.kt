/*
 * Appends text lines to log files, one per type per day, under the upload directory, and uploads
 * those files to blob storage. Every write or upload runs in a fresh coroutine on the IO
 * dispatcher, so callers return at once and concurrent writes have no set order. Files are named
 * TYPE_yyyyMMdd.txt from the enum name and the local date of the write. The upload parses that
 * date back out of each name to build the blob folder.
 */
package com.tortafen.smartbus.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.tortafen.smartbus.azureStorageBlob.AzureStorageBlobHelper
import com.tortafen.smartbus.common.Utility

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FileViewModel : ViewModel() {
    private val TAG = this::class.java.simpleName

    /**
     * Each constant's name becomes the file-name prefix.
     */
    enum class Type {
        LOCATION_GPS,
        SERVICE_BUS_MSG,
        SERVICE_BUS_ERROR,
        MQTT_CONNECT,
        MQTT_PHASE3_ARRIVAL,
        MQTT_PHASE3_MODE,
        EVENT,
        ERROR,
        NETWORK_PING,
        ON_DUTY,
        START_MISSION_LOG,
        VERSION,
        PHASE3_API,
        TTS,
        CM_SERVICE_BUS_MSG,
        ARRIVED_STOP,
        PHASE3_START,
        VPON_API
    }

    fun extractDate(fileName: String): String {
        // Uses find, not a full match. \w+ also takes underscores and backtracks, so
        // MQTT_CONNECT_12345678.txt yields the last eight digits, 12345678. A name without that
        // pattern yields an empty string.
        val regex = """\w+_(\d{8})\.txt""".toRegex()
        return regex.find(fileName)?.groupValues?.get(1).orEmpty()
    }

    private fun splitDate(date: String): Triple<String, String, String> {
        // Needs at least eight characters: 12345678 splits into 1234, 56 and 78, while an empty
        // string makes substring throw.
        val year = date.substring(0, 4)
        val month = date.substring(4, 6)
        val day = date.substring(6, 8)
        return Triple(year, month, day)
    }

    private fun isToday(date: String): Boolean {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val inputDate = sdf.parse(date)
        val currentDate = Calendar.getInstance().time
        // Both dates are reformatted to yyyyMMdd, so the time of day is ignored in the comparison.
        return sdf.format(inputDate!!) == sdf.format(currentDate)
    }

    fun executeWriteLogByDate(type: Type, text: String) {
        // This scope is not tied to the ViewModel, so the write still runs after the ViewModel is
        // cleared.
        CoroutineScope(Dispatchers.IO).launch {
            val currentTime = getFormatTime(System.currentTimeMillis()) + ": $text"
            writeLogToFile(type, currentTime)
        }
    }

    fun executeWriteLog(type: Type, text: String) {
        CoroutineScope(Dispatchers.IO).launch {
            writeLogToFile(type, text)
        }
    }

    fun executeUploadLog(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            val hardwareId = Utility.getHardwareId(context)
            val outputFilePath = Utility.getUploadFilePath("Upload")
            // list() gives null when the logs folder is missing, and then nothing is uploaded.
            File("$outputFilePath/logs/").list()?.forEach {
                val date = extractDate(it)
                val (year, month, day) = splitDate(date)
                val blobPath = "${hardwareId}/LOG/$year/$month/$day/"
                // The last argument is true for each file whose name date differs from today's
                // local date.
                AzureStorageBlobHelper.uploadLogsToBlob(blobPath, it,!isToday(date))
            }
        }
    }


    private suspend fun writeLogToFile(type: Type, text: String): Boolean {
        val deferred = CompletableDeferred<Boolean>()
        try {
            val outputFilePath = Utility.getUploadFilePath("Upload")
            // The date is taken when the write runs, so a record queued just before midnight can
            // land in the next day's file.
            val fileName = File("$outputFilePath/logs/$type${'_'}${getFileName(System.currentTimeMillis())}" + ".txt")
            if (!fileName.exists()) {
                fileName.parentFile?.mkdirs()
                fileName.createNewFile()
            }
            // Open the file in append mode
            val fos = FileOutputStream(fileName, true)
            // Create an OutputStreamWriter using the FileOutputStream
            val osw = OutputStreamWriter(fos)
            // Create a BufferedWriter using the OutputStreamWriter
            val bw = BufferedWriter(osw)
            // Write data to the file
            bw.write(text)
            // Add a new line after each record
            bw.newLine()
            // Flush the BufferedWriter (optional)
            bw.flush()
            // Close the BufferedWriter
            bw.close()
            deferred.complete(true)
        } catch (e: IOException) {
            deferred.complete(false)
            e.printStackTrace()
        }
        // The deferred is completed before this line, so await returns at once: true after a
        // write, false after an IOException.
        return deferred.await()
    }

    private fun getFileName(millis: Long): String =
        SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date(millis))

    private fun getFormatTime(millis: Long): String = SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss", Locale.getDefault()
    ).format(Date(millis))
}
