/*
 * Shows a form where a driver picks or types a reason and a place for an abnormal event, then
 * sends it upstream as an event post. onCreate wires two preset-label grids, each backed by an
 * ErrorReportAdapter, into the two text fields. It decodes the stored license plate and starts a
 * background token fetch if UpstreamRemoteDataSource has no token yet. On send it validates both
 * fields, builds an UpdateEventDataJsonPost around a nested report bean, and posts it on the IO
 * dispatcher. Back on the main thread it logs the outcome through FileViewModel and either closes
 * the screen or stays open with an error toast.
 */
package com.tortafen.smartbus.phase3

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.post.UpdateEventDataJsonPost
import com.tortafen.smartbus.data.remote.UpstreamRemoteDataSource
import com.tortafen.smartbus.ui.AlertDialogHelper
import com.tortafen.smartbus.viewmodel.FileViewModel
import java.math.BigInteger
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ErrorReportActivity : AppCompatActivity() {
    private val TAG = javaClass.simpleName
    /**
     * Taken from the application-level ViewModelProvider, so it is not tied to this activity's
     * lifecycle; lazy, so it is first created when a result is logged.
     */
    private val fileViewModel by lazy {
        ViewModelProvider(application as MyApplication).get(FileViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error_report)

        // Missing extras fall back to an empty string, so busUser and routeName are never null in
        // the report.
        val driverName = intent.getStringExtra(DRIVER_NAME) ?: ""
        val routeName = intent.getStringExtra(ROUTE_NAME) ?: ""

        findViewById<TextView>(R.id.error_report_back).setOnClickListener {
            finish()
        }

        // After clearing, send is rejected until both fields are filled again.
        findViewById<TextView>(R.id.error_report_clear).setOnClickListener {
            findViewById<EditText>(R.id.error_report_edit_text).setText("")
            findViewById<EditText>(R.id.error_report_place_edit_text).setText("")
        }

        // Five columns per row, filling downward, so the labels wrap into as many rows as they
        // need.
        val reasonLayoutManager = GridLayoutManager(this, 5).apply {
            orientation = GridLayoutManager.VERTICAL
        }
        // Preset reason labels; the driver can also type free text into the same field.
        val reasonList =    arrayListOf("遭遇路障",
                            "車輛故障",
                            "作業導致路幅狹窄", "作業導致道路完全封閉",
                            "作業區域機具與人員動向難預測", "哨口遇車輛強行介入",
                            "電力不足","乘客人數多", "下大雨","霧氣","行人穿越道路",
                            "站點違停","車流壅塞","交通事故","車輛一級故障",
                            "車輛感知校正","行駛方向校正","路徑規劃校正",
                            "配合工程師操作","配合警衛指揮","哨口換證")
        // The callback receives the tapped label and overwrites the reason field instead of
        // appending, so only one preset reason is kept at a time.
        val reasonAdapter = ErrorReportAdapter(context = this) {
            findViewById<EditText>(R.id.error_report_edit_text).setText(it)
        }
        reasonAdapter.updateData(reasonList)

        findViewById<RecyclerView>(R.id.error_report_recycler_view).apply {
            this.layoutManager = reasonLayoutManager
            adapter = reasonAdapter
        }

        val placeLayoutManager = GridLayoutManager(this, 5).apply {
            orientation = GridLayoutManager.VERTICAL
        }
        // Preset place labels, wired the same way as the reasons but writing into the place field.
        val placeList =    arrayListOf("F18 P1 CUP",
                                        "F18 P2 CUP",
                                        "F18 P3 CUP", "F18 P4 CUP",
                                    "F18 P4 FAB", "F18 P5 CUP",
                                        "F18 P6 CUP","F18 P6GB", "F18 D3哨","F18 D2哨",
                                        "F18 P1 大直線","F18 P5 大直線","F18 P8 CUP","F18 P1OFC",
                                        "F14 P7 CUP","F14 P6 CUP","F14 P5 CUP","F14 P34 CUP","F14 P12 OFC",
                                        "北園五路","北園三路","北園二路","北園一路", "三抱竹路",
                                        "南科七路", "南科九路",
                                        "環西路二段", "安順一路", "安順二路")
        val placeAdapter = ErrorReportAdapter(context = this) {
            findViewById<EditText>(R.id.error_report_place_edit_text).setText(it)
        }
        placeAdapter.updateData(placeList)

        findViewById<RecyclerView>(R.id.error_report_place_recycler_view).apply {
            this.layoutManager = placeLayoutManager
            adapter = placeAdapter
        }

        // The plate is stored Base64-encoded; the decoded text is used as both licsno and deviceid
        // in every report.
        val licenseBase64 = SettingsManager.getLicensePlate(this)
        val licensePlate =
            String(Base64.getDecoder().decode(licenseBase64))

        // No token yet: register the license plate as device id and fetch one in the background
        if (UpstreamRemoteDataSource.token.isEmpty()) {
            // The decoded plate is encoded again and set as both the license and the MDVR id
            // before getToken runs; the fetch is launched without being awaited, so onCreate
            // carries on at once.
            val base64String = Base64.getEncoder().encodeToString(licensePlate.toByteArray())
            UpstreamRemoteDataSource.mLicenseBase64 = base64String
            UpstreamRemoteDataSource.mMdvrIdBase64 = base64String
            CoroutineScope(Dispatchers.IO).launch { UpstreamRemoteDataSource.getToken() }
        }

        findViewById<TextView>(R.id.error_report_send).setOnClickListener {
            val reason = findViewById<EditText>(R.id.error_report_edit_text).text.toString()
            // Reason is checked before place, so when both are empty only the reason toast is
            // shown.
            if (reason.isEmpty()) {
                Utility.showToast(this, "請填寫原因")
                return@setOnClickListener
            }
            val place =
                findViewById<EditText>(R.id.error_report_place_edit_text).text.toString()
            if (place.isEmpty()) {
                Utility.showToast(this, "請填寫地點")
                return@setOnClickListener
            }

            val autoOnDutyBean = SettingsManager.getAutoVehicleOnDutyPost(this)
            // A missing bean or epoch gives 0, which leaves the on-duty time in the content blank.
            val onDutyTime = autoOnDutyBean?.epochTime?.toLong() ?: 0L
            // The epoch is divided by 1000 before formatting, e.g. 1700000000000 becomes
            // 1700000000 for Utility.getTime.
            val content =
                "原因: ${reason}, 地點: ${place}, 開班時間: ${if (onDutyTime > 0) Utility.getTime(onDutyTime / 1000) else ""}"
            val tsmcAbnormalReport = UpdateEventDataJsonPost.TsmcAbnormalReportBean()
            tsmcAbnormalReport.type = SettingsManager.getFleetNumberName(this)
            tsmcAbnormalReport.licsno = licensePlate
            tsmcAbnormalReport.busUser = driverName
            tsmcAbnormalReport.routeName = routeName
            tsmcAbnormalReport.content = content

            val updateEvent = UpdateEventDataJsonPost()
            updateEvent.deviceid = licensePlate
            // Milliseconds since the epoch, unlike the seconds value passed to getTime above.
            updateEvent.epoch = BigInteger.valueOf(System.currentTimeMillis())
            val gps = Utility.getGps()
            // Without a GPS fix, lat and lon both fall back to 0.
            updateEvent.lat = (gps?.lat ?: "0").toInt()
            updateEvent.lon = (gps?.lng ?: "0").toInt()
            updateEvent.eventType = 16
            updateEvent.tsmcAbnormalReport = tsmcAbnormalReport
            // The JSON string is only for the debug and file logs; the post itself receives the
            // updateEvent object.
            val updateEventJson = Gson().toJson(updateEvent)

            DebugHelper.debugLog(TAG, "updateEvent: $updateEventJson")
            // Shown before the background post starts and dismissed in both branches, so it cannot
            // stay on screen after a response.
            val dialog = AlertDialogHelper.progressAlertDialog(this)
            dialog.show()
            CoroutineScope(Dispatchers.IO).launch {
                val response = UpstreamRemoteDataSource.postUpdateEventDataJson(updateEvent)
                // Dialog, toast and finish touch the UI, so they run on the main dispatcher.
                withContext(Dispatchers.Main) {
                    dialog.dismiss()
                    // A null response and a non-successful status are both treated as failure; the
                    // activity stays open so the driver can send again.
                    if (response?.isSuccessful == true) {
                        fileViewModel.executeWriteLog(FileViewModel.Type.EVENT, "success: $updateEventJson")
                        Utility.showToast(this@ErrorReportActivity, getString(R.string.send_success))
                        finish()
                    } else {
                        fileViewModel.executeWriteLog(FileViewModel.Type.EVENT, "fail: $updateEventJson")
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
         * Puts in both extras that onCreate reads, so callers should start this screen through
         * this method.
         */
        fun getIntent(context: Context, driverName: String, routeName: String): Intent =
            Intent(context, ErrorReportActivity::class.java).apply {
                putExtra(DRIVER_NAME, driverName)
                putExtra(ROUTE_NAME, routeName)
            }
    }
}
