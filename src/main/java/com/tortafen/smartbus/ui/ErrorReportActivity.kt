/*
 * Lets the user write an abnormal-event report, then posts it upstream. The driver and route names
 * arrive as intent extras written by getIntent. The license plate is decoded once from settings
 * when the screen is created. Six quick-select labels can fill the text box, and the send button
 * wraps the report in an event post. It sends that post on an IO coroutine, then returns to the
 * main thread to show a toast, closing the screen only on success.
 */
package com.tortafen.smartbus.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.post.UpdateEventDataJsonPost
import com.tortafen.smartbus.data.remote.UpstreamRemoteDataSource
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ErrorReportActivity : AppCompatActivity() {
    private val TAG = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error_report)

        // Missing extras become empty strings, so the report still sends with those fields blank.
        val driverName = intent.getStringExtra(DRIVER_NAME) ?: ""
        val routeName = intent.getStringExtra(ROUTE_NAME) ?: ""

        findViewById<TextView>(R.id.error_report_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.error_report_clear).setOnClickListener {
            findViewById<EditText>(R.id.error_report_edit_text).setText("")
        }
        // Each quick-select replaces the whole text box with its label rather than appending to
        // it.
        findViewById<TextView>(R.id.error_report_quick_selected_1).setOnClickListener {
            findViewById<EditText>(R.id.error_report_edit_text).setText(
                findViewById<TextView>(R.id.error_report_quick_selected_1).text.toString()
            )
        }
        findViewById<TextView>(R.id.error_report_quick_selected_2).setOnClickListener {
            findViewById<EditText>(R.id.error_report_edit_text).setText(
                findViewById<TextView>(R.id.error_report_quick_selected_2).text.toString()
            )
        }
        findViewById<TextView>(R.id.error_report_quick_selected_3).setOnClickListener {
            findViewById<EditText>(R.id.error_report_edit_text).setText(
                findViewById<TextView>(R.id.error_report_quick_selected_3).text.toString()
            )
        }
        findViewById<TextView>(R.id.error_report_quick_selected_4).setOnClickListener {
            findViewById<EditText>(R.id.error_report_edit_text).setText(
                findViewById<TextView>(R.id.error_report_quick_selected_4).text.toString()
            )
        }
        findViewById<TextView>(R.id.error_report_quick_selected_5).setOnClickListener {
            findViewById<EditText>(R.id.error_report_edit_text).setText(
                findViewById<TextView>(R.id.error_report_quick_selected_5).text.toString()
            )
        }
        findViewById<TextView>(R.id.error_report_quick_selected_6).setOnClickListener {
            findViewById<EditText>(R.id.error_report_edit_text).setText(
                findViewById<TextView>(R.id.error_report_quick_selected_6).text.toString()
            )
        }

        // The stored license plate is Base64-encoded
        val licensePlateBase64 = SettingsManager.getLicensePlate(this)
        // Base64's decoder throws IllegalArgumentException on text that isn't valid Base64, and
        // nothing here catches it, so onCreate fails. Decoding happens once, so every send from
        // this screen uses the same plate.
        val licensePlateBytes = Base64.getDecoder().decode(licensePlateBase64)
        val licensePlate = String(licensePlateBytes, StandardCharsets.UTF_8)

        findViewById<TextView>(R.id.error_report_send).setOnClickListener {
            val tsmcAbnormalReport = UpdateEventDataJsonPost.TsmcAbnormalReportBean().apply {
                type = SettingsManager.getFleetNumberName(this@ErrorReportActivity)
                licsno = licensePlate
                busUser = driverName
                this.routeName = routeName
                // The text is read at click time, so it holds whatever the box contains when send
                // is pressed.
                content = findViewById<EditText>(R.id.error_report_edit_text).text.toString()
            }

            val gps = Utility.getGps()
            val updateEventDataJsonPost = UpdateEventDataJsonPost().apply {
                // The decoded plate is used both as the device id and as licsno in the nested
                // report.
                deviceid = licensePlate
                // Wall-clock milliseconds since the Unix epoch, taken at the moment of the click.
                epoch = BigInteger.valueOf(System.currentTimeMillis())
                // With no GPS fix, lat and lon become 0. toInt only parses integer text, so a
                // value such as "25.5" throws NumberFormatException inside the click handler.
                lat = (gps?.lat ?: "0").toInt()
                lon = (gps?.lng ?: "0").toInt()
                eventType = 16
                this.tsmcAbnormalReport = tsmcAbnormalReport
            }

            // The JSON string is only logged; the post call receives the object itself.
            val updateEventStr = Gson().toJson(updateEventDataJsonPost)
            DebugHelper.debugLog(TAG, "updateEvent: $updateEventStr")
            // The scope is not tied to the activity's lifecycle, so the request keeps running even
            // if the screen is closed first.
            CoroutineScope(Dispatchers.IO).launch {
                val response = UpstreamRemoteDataSource.postUpdateEventDataJson(updateEventDataJsonPost)
                withContext(Dispatchers.Main) {
                    // A null response counts as failure; the screen stays open with the text
                    // intact so the user can send again.
                    if (response != null && response.isSuccessful) {
                        Utility.showToast(this@ErrorReportActivity, getString(R.string.send_success))
                        finish()
                    } else {
                        Utility.showToast(this@ErrorReportActivity, getString(R.string.error))
                    }
                }
            }
        }
    }

    companion object {
        const val DRIVER_NAME = "driver_name"
        const val ROUTE_NAME = "route_name"

        /**
         * Writes the extras under the same keys onCreate reads, so callers should open this screen
         * through this method.
         */
        fun getIntent(context: Context, driverName: String, routeName: String): Intent {
            return Intent(context, ErrorReportActivity::class.java).apply {
                putExtra(DRIVER_NAME, driverName)
                putExtra(ROUTE_NAME, routeName)
            }
        }
    }
}
