/*
 * Collects shared helpers for an Android app: toasts, an installed-package check, clock-based time
 * strings, asset and external-file I/O, a root-shell runner, and formatting of the last known
 * location. Every member sits on one stateless object except the field tempBearing, which
 * getLocationGps reads and updates. The file writers and getUploadFilePath all build on the same
 * "fleetms" folder, which is app-specific external storage on Android Q and later and the shared
 * external root before that. Failed I/O is printed and swallowed, so callers get an empty string
 * or nothing written rather than an exception.
 */
package com.tortafen.smartbus.common

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.util.DisplayMetrics
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.tortafen.smartbus.LocationHelper
import com.tortafen.smartbus.common.DebugHelper.debugLog
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.data.KwGps
import com.tortafen.smartbus.data.ScreenSize
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Locale

object Utility {
    private const val TAG = "Utility"
    /**
     * Last bearing, in whole degrees, that getLocationGps reported while moving at 3 km/h or more;
     * it starts at 0 and is shared across calls.
     */
    private var tempBearing: Int = 0

    fun showToast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    fun showToastWithTextColor(context: Context, msg: String, color: Int) {
        val toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
        // Recolors the text by casting the toast's view to a LinearLayout and treating its first
        // child as the message TextView.
        val toastLayout = toast.view as LinearLayout
        val toastTV = toastLayout.getChildAt(0) as TextView
        toastTV.setTextColor(color)
        toast.show()
    }

    fun isAppAvailable(context: Context, name: String): Boolean {
        val packageManager = context.packageManager
        var result = false
        try {
            // A package that is not installed throws NameNotFoundException, which leaves result
            // false.
            packageManager.getPackageInfo(name, 0)
            result = true
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return result
    }

    fun getHardwareId(context: Context): String? =
        getDecodeLicensePlate(context)?.let {
            return it
        }

    /**
     * The stored plate is Base64 text; the decoded bytes are read as UTF-8, and input that is not
     * valid Base64 makes the decoder throw IllegalArgumentException.
     */
    fun getDecodeLicensePlate(context: Context): String {
        val license = SettingsManager.getLicensePlate(context = context)
        val decode = Base64.getDecoder().decode(license)
        return String(decode, StandardCharsets.UTF_8)
    }

    fun getCurTimeTest(): String {
        val simpleDateFormat = SimpleDateFormat("hh:mm:ss", Locale.getDefault())
        val curTime = System.currentTimeMillis()
        return simpleDateFormat.format(curTime)
    }

    fun getCurTimeTest2(): String {
        val simpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val curTime = System.currentTimeMillis()
        return simpleDateFormat.format(curTime)
    }

    fun getCurTime(): String {
        // "hh" is the 12-hour field with no AM/PM marker, so 15:04:05 prints as 03:04:05.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd  hh:mm:ss", Locale.getDefault())
        val curTime = System.currentTimeMillis()
        return simpleDateFormat.format(curTime)
    }

    fun getTime(epochTime: Long): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.getDefault())
        // The input is in seconds and the formatter wants milliseconds, so 1 becomes 1000.
        return simpleDateFormat.format(epochTime * 1000)
    }

    fun getArriveTime(epochTime: Long): String {
        val simpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        return simpleDateFormat.format(epochTime * 1000)
    }

    fun getCurDateTime(): String {
        val simpleDateFormat = SimpleDateFormat("yyyy:MM:dd:HH:mm:ss", Locale.getDefault())
        val curTime = System.currentTimeMillis()
        return simpleDateFormat.format(curTime)
    }

    private fun getCurTimeInMillis(): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss:SSS", Locale.getDefault())
        val curTime = System.currentTimeMillis()
        return simpleDateFormat.format(curTime)
    }

    fun getLogCurTime(): String {
        val simpleDateFormat = SimpleDateFormat("MM-dd_HH:mm:ss", Locale.getDefault())
        val curTime = System.currentTimeMillis()
        return simpleDateFormat.format(curTime)
    }

    fun getScreenSize(activity: Activity): ScreenSize {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        val screenHeight = metrics.heightPixels
        val screenWidth = metrics.widthPixels
        // ScreenSize takes height first, then width.
        return ScreenSize(screenHeight, screenWidth)
    }

    fun loadJSONFromAsset(context: Context, fileName: String?): String {
        var json = ""
        try {
            val inputStream =
                context.assets.open(fileName!!)
            // The whole asset is read in one read() into a buffer sized by available(); a null
            // fileName throws NullPointerException at the !! above, which the IOException catch
            // does not handle.
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            json = String(buffer, charset("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
            return ""
        }
        return json
    }

    // Runs the command in a root shell on a background thread and reports whether it exited with 0;
    // a shell that cannot start or a wait that is interrupted reports false.
    fun adbshell(commandline: String, onSuccess: (Boolean) -> Unit): Thread {
        val thread = Thread {
            var stdin: DataOutputStream? = null
            var stdout: BufferedReader? = null
            try {
                val process = Runtime.getRuntime().exec("su")
                stdin = DataOutputStream(process.outputStream)
                stdout = BufferedReader(InputStreamReader(process.inputStream))
                stdin.writeBytes(commandline + "\n")
                // Sending "exit" ends the su shell, so waitFor below can return.
                stdin.writeBytes("exit\n")
                stdin.flush()
                // Only the first output line is logged; any later output is left unread.
                val stdMsg = stdout.readLine()
                if (stdMsg != null) {
                    debugLog(TAG, "Process output msg:$stdMsg")
                }
                val exitValue = process.waitFor()
                debugLog(TAG, "Process exitValue: $exitValue")
                if (exitValue == 0)
                    // onSuccess runs on this background thread, not on the caller's thread.
                    onSuccess(true)
                else
                    onSuccess(false)
            } catch (ioe: IOException) {
                debugLog(TAG, "install ioe")
                ioe.printStackTrace()
                onSuccess(false)
            } catch (ee: InterruptedException) {
                debugLog(TAG, "install interrupted")
                ee.printStackTrace()
                onSuccess(false)
            } finally {
                try {
                    stdin?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    stdout?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        thread.start()
        return thread
    }

    fun writeToFile(result: String, cmd: String) {

        try {
            // Each appended line has the form "<timestamp with milliseconds>: <result>".
            val dir = getCurTimeInMillis() + ": " + result
            val filePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                "${MyApplication.appContext.getExternalFilesDir(null)}/fleetms"
            } else {
                Environment.getExternalStorageDirectory().absolutePath + "/fleetms"
            }
            val file = File(filePath)
            if (!file.exists()) {
                // mkdir creates only the last folder level, so this relies on the parent directory
                // already existing.
                file.mkdir()
            }
            // One file per cmd value, opened in append mode, so repeated calls add lines to the
            // same file.
            val targetFile = File("$filePath/$cmd.txt")
            val fos = FileOutputStream(targetFile, true)
            val write = OutputStreamWriter(fos)
            val bw = BufferedWriter(write)
            bw.write(dir)
            bw.newLine()
            bw.flush()
            bw.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun writeCanLogToFile(cmd: String, fileName: String) {
        try {
            val filePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                "${MyApplication.appContext.getExternalFilesDir(null)}/fleetms"
            } else {
                Environment.getExternalStorageDirectory().absolutePath + "/fleetms"
            }
            val file = File(filePath)
            if (!file.exists()) {
                file.mkdir()
            }
            val targetFile =
                File(filePath + "/$fileName" + "_" + getLogCurTime() + ".txt")
            val fos = FileOutputStream(targetFile, true)
            val write = OutputStreamWriter(fos)
            val bw = BufferedWriter(write)
            bw.write(cmd)
            bw.newLine()
            bw.flush()
            bw.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }


    }

    private fun getExternalFilePath(): String {
        val filePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            "${MyApplication.appContext.getExternalFilesDir(null)}/fleetms"
        } else {
            Environment.getExternalStorageDirectory().absolutePath + "/fleetms"
        }
        val file = File(filePath)
        if (!file.exists())
            file.mkdir()

        return filePath
    }

    fun getUploadFilePath(directoryName: String): String {
        val filePath = "${getExternalFilePath()}/$directoryName"
        val file = File(filePath)
        if (!file.exists())
            // mkdirs also creates any missing levels in a nested directoryName.
            file.mkdirs()

        return filePath
    }

    fun getGps(): KwGps? {
        val gps = LocationHelper.getLastLocation()?.let {
            // Six fixed decimals and then the dot removed turns a coordinate into a digit string:
            // 25.033 becomes "25.033000" and then "25033000", and -121.5 becomes "-121500000".
            val df = DecimalFormat(".000000")
            val lat = df.format(it.latitude)
                .toString().replace(".", "")
            val lng = df.format(it.longitude)
                .toString().replace(".", "")
            // Location speed is in m/s; multiplying by 3600 and dividing by 1000 gives km/h, so 10
            // m/s becomes 36.0.
            val speed = (it.speed * 3600) / 1000
            KwGps(lat, lng, speed, it.bearing)
        }

        return gps
    }

    fun getLocationGps(): String {
        return LocationHelper.getLastLocation()?.let {
            val df = DecimalFormat(".000000")
            val lat = df.format(it.latitude).toString().replace(".", "")
            val lng = df.format(it.longitude).toString().replace(".", "")
            val speed = (it.speed * 3600) / 1000
            // Below 3 km/h the bearing is held at the last moving value, with the speed truncated
            // first, so 2.9 km/h counts as 2 and keeps the old bearing. Otherwise the new bearing
            // is stored and reported.
            val bearing = if (speed.toInt() < 3) {
                tempBearing
            } else {
                tempBearing = it.bearing.toInt()
                it.bearing.toInt()
            }
            "lat: $lat, lng: $lng, speed: $speed, bearing: $bearing"
        } ?: run {
            "未定位"
        }
    }

}
