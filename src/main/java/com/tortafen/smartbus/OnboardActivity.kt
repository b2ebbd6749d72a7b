/*
 * Runs the bus start-up screen: it wires debug buttons, route and driver inputs to two USB serial
 * devices (a ticket device and a route display) that arrive through LiveData on an
 * application-scoped SerialPortViewModel, and moves on to MainActivity once the ticket device
 * reports it is ready. When the ticket device arrives, the activity runs an init exchange if
 * bInitUsbSerial is set, then binds the route, driver and start handlers to that device. Route and
 * driver changes go through ViewModel observers whose result is read from success flags. The
 * ticket device's text stream clears those flags and drives the progress view. Location tracking
 * starts at once or after the fine-location permission is granted.
 */
package com.tortafen.smartbus

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.felhr.usbserial.UsbSerialDevice
import com.google.gson.Gson
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.AlcoholMeasure
import com.tortafen.smartbus.data.TPMSState
import com.tortafen.smartbus.data.TPMSThreshold
import com.tortafen.smartbus.data.model.RouteInfos
import com.tortafen.smartbus.manager.MyLocationManager
import com.tortafen.smartbus.mqtt.MyMqttService
import com.tortafen.smartbus.serialport.SerialPortManager
import com.tortafen.smartbus.serialport.SerialPortViewModel
import com.tortafen.smartbus.serialport.devices.RoadNameDisplayCmdHelper
import com.tortafen.smartbus.serialport.devices.RouteDisplayCmdHelper
import com.tortafen.smartbus.serialport.devices.SerialPortHelper
import com.tortafen.smartbus.ui.CustomProgressView
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import android.content.Intent

/**
 * Holds no state across recreation: all fields below are rebuilt in onCreate or refilled when the
 * ViewModel LiveData redelivers the devices.
 */
class OnboardActivity: AppCompatActivity() {

    private val TAG: String = this::class.java.simpleName

    /**
     * Collects the subscriptions of the init, route and driver requests; writes made by setCmd are
     * not added here.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Parsed from assets/routes.json at the end of onCreate; the route editor looks up typed route
     * numbers in it.
     */
    private var mRouteInfos: RouteInfos? = null
    /**
     * Set when the ticket device arrives; the ready-message handler only opens MainActivity while
     * this is non-null.
     */
    private var mTicketUsbSerialDevice: UsbSerialDevice? = null
    private var mRouteUsbSerialDevice: UsbSerialDevice? = null
    /**
     * Both view models are assigned in setupData, which runs before any code that reads them.
     */
    private lateinit var globalViewModel: GlobalViewModel
    private lateinit var serialPortViewModel: SerialPortViewModel
    /**
     * Last accepted driver and route values, restored into the edit boxes when a change fails or
     * errors. Both start empty.
     */
    private var mDriver = ""
    private var mRoute = ""

    /**
     * Gates the init exchange in setupTicketUsbSerialDevice. onStart and the ticket device's
     * start-up message set it, and either init result clears it, so init runs once per arming.
     */
    private var bInitUsbSerial = false

    /**
     * setupData runs before the permission check and the button wiring. LiveData delivers only
     * once the activity is started, so device callbacks run after onCreate has also loaded
     * mRouteInfos.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        setContentView(R.layout.activity_onboard)

        setupData()

        // With permission already held, location starts now; otherwise it starts from
        // onRequestPermissionsResult, and not at all if the user refuses.
        if(checkPermission())
            MyLocationManager.getInstance(this).setLocationManager()
        else
            onCheckNoPermission()

        // Flips each debug panel on its own, so two panels that start in different states stay
        // opposite after every tap.
        findViewById<TextView>(R.id.onboard_debug_btn).setOnClickListener{
            if(findViewById<NestedScrollView>(R.id.onboard_debug_layout).visibility == View.VISIBLE) {
                findViewById<NestedScrollView>(R.id.onboard_debug_layout).visibility = View.GONE
            }
            else {
                findViewById<NestedScrollView>(R.id.onboard_debug_layout).visibility = View.VISIBLE
            }

            if(findViewById<LinearLayout>(R.id.onboard_main_debug_layout).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.onboard_main_debug_layout).visibility = View.GONE
            }
            else {
                findViewById<LinearLayout>(R.id.onboard_main_debug_layout).visibility = View.VISIBLE
            }

        }

        findViewById<Button>(R.id.onboard_main_page).setOnClickListener{
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }

        // Asks the application object to set up the serial ports again; devices it finds come back
        // through the LiveData observers in setupData.
        findViewById<Button>(R.id.onboard_connect).setOnClickListener{
            (application as MyApplication).setSerialPort()
        }

        // Sends a broadcast with a custom action string, with no extras.
        findViewById<Button>(R.id.onboard_boot_test).setOnClickListener{
            sendBroadcast(Intent("com.smartbus.test"))
        }

        findViewById<Button>(R.id.onboard_income_test).setOnClickListener {
        }

        // Each of the three MQTT buttons sends a startService intent to MyMqttService and sets
        // only the action, so the service branches on the action string.
        findViewById<Button>(R.id.onboard_start_mqtt_btn).setOnClickListener{
            Intent(this, MyMqttService::class.java).also {
                it.action = "ACTION_START_OR_RESUME_SERVICE"
                startService(it)
            }
        }

        findViewById<Button>(R.id.onboard_stop_mqtt_btn).setOnClickListener{
            Intent(this, MyMqttService::class.java).also {
                it.action = "ACTION_STOP_SERVICE"
                startService(it)
            }
        }

        // Sends only the action, with no extras.
        findViewById<Button>(R.id.onboard_start_cmd_btn).setOnClickListener{
            Intent(this, MyMqttService::class.java).also {
                it.action = "ACTION_NEW_PLAN_COMMAND"
                startService(it)
            }
        }

        findViewById<Button>(R.id.onboard_test_api_btn).setOnClickListener {
        }


        // Parsed with Gson into RouteInfos. If the asset has no routes list, mRouteInfos?.routes
        // is null and no route input ever matches.
        val jsonString: String = Utility.loadJSONFromAsset(this, "routes.json")
        mRouteInfos = Gson().fromJson<RouteInfos>(jsonString, RouteInfos::class.java)

    }

    /**
     * Re-arms the init exchange each time the activity becomes visible, so a ticket device
     * delivered after a return from MainActivity is initialised again.
     */
    override fun onStart() {
        super.onStart()
        bInitUsbSerial = true
    }

    /**
     * Registers every LiveData observer with this activity as lifecycle owner, so the callbacks
     * run on the main thread and stop when the activity is destroyed.
     */
    private fun setupData(){
        // The application object serves as the ViewModelStoreOwner, so this activity and any other
        // that does the same share one GlobalViewModel and one SerialPortViewModel, and both
        // outlive this screen.
        globalViewModel = ViewModelProvider(
            application as MyApplication)
            .get(GlobalViewModel::class.java)
        globalViewModel.mTimeLiveEvent.observe(this, { text->
            findViewById<TextView>(R.id.onboard_time_tv).text = text
        })

        serialPortViewModel = ViewModelProvider(application as MyApplication).get(SerialPortViewModel::class.java)
        serialPortViewModel.run {
            // The two TPMS observers and the alcohol observer only log. Each list is walked in
            // full every time it is emitted.
            mTPMSThresholdListFormTPMSSerialDeviceLiveData.observe(this@OnboardActivity, { thresholdList->
                for (threshold in thresholdList) {
                    Log.d(TAG, "Threshold SeneorNo: ${threshold.sensorNumber} TireValue_U ${threshold.tireWarningValue_Upper} TireValue_B ${threshold.tireWarningValue_Bottom} TempValur_U ${threshold.temperatureWarningValue_Upper}")
                }
            })
            mTPMSStateListFormTPMSSerialDeviceLiveData.observe(this@OnboardActivity, { stateList->
                for(state in stateList){
                    Log.d(TAG, "State SeneorNo: ${state.sensorNumber} TireValue ${state.tirePressure} TireState ${state.tirePressureState} TempValur ${state.temperature} TempState ${state.temperatureState}")
                }
            })
            mAlcoholUsbSerialDeviceLiveData.observe(this@OnboardActivity, { alcoholMeasure ->
                Log.d(TAG, "Alocohol Status: ${alcoholMeasure.message}")
                // A negative alcohol value is not logged; only the status message is.
                if(alcoholMeasure.alcoholValue >= 0)
                    Log.d(TAG, "Alocohol Value: ${alcoholMeasure.alcoholValue}")
            })
            // Reacts to text from the ticket device by substring checks. One message can hit
            // several checks, and each check runs in turn.
            mStringFormTicketDeviceLiveData.observe(this@OnboardActivity, { it->
                findViewById<TextView>(R.id.onboard_debug_tv).text = it
                Log.d(TAG, "msg: $it")

                // This is the only place that sets the driver flag false; setChangeDriver reads it
                // in onNext, so a rejection counts only if this text arrives before that result.
                if(it.contains("司機代碼錯誤"))
                    serialPortViewModel.bChangeDriverSuccess = false

                // Clears the route flag the same way; setChangeRoute reads it on its result.
                if(it.contains("線不存在"))
                    serialPortViewModel.bChangeRouteSuccess = false

                // Re-arms init so that the next delivery of the ticket device runs
                // setInitUsbDevice again.
                if(it.contains("啟動主程式中"))
                    bInitUsbSerial = true

                // Relabels the progress view already shown by setChangeDriverThanOnLine.
                if(it.contains("開班資料載入中"))
                    findViewById<CustomProgressView>(R.id.onboard_progress).setText("開班中...")

                // Serves as the success path for the start flow: setChangeDriverThanOnLine hides
                // progress only on error, so this message hides it and opens MainActivity. No
                // duplicate check exists, so a repeated message starts it again.
                if(it.contains("請刷卡") && mTicketUsbSerialDevice != null) {
                        findViewById<CustomProgressView>(R.id.onboard_progress).visibility = View.GONE
                        val intent = Intent(this@OnboardActivity, MainActivity::class.java)
                        startActivity(intent)
                }


            })
            // Binds the debug key buttons before setupTicketUsbSerialDevice, which may start the
            // init exchange right away.
            mTicketUsbSerialDeviceLiveData.observe(this@OnboardActivity, { ticketUsb->
                DebugHelper.debugLog(TAG, "Set Ticket Usb Serial Device")
                setDebugLayout(ticketUsb)
                setupTicketUsbSerialDevice(ticketUsb)
            })
            // Passes the route display to the location manager as well, so the manager can write
            // to the display on its own.
            mRouteUsbSerialDeviceLiveData.observe(this@OnboardActivity, { routeUsb->
                DebugHelper.debugLog(TAG, "Set Route Usb Serial Device")
                setupRouteUsbSerialDevice(routeUsb)
                MyLocationManager.getInstance(this@OnboardActivity).setRouteUsbSerialDevice(routeUsb)
            })

        }
    }

    /**
     * Replaces the stored display; every listener here goes through setRoute or setStation, which
     * read mRouteUsbSerialDevice at click time.
     */
    private fun setupRouteUsbSerialDevice(mRouteUsb: UsbSerialDevice) {
        mRouteUsbSerialDevice = mRouteUsb

        findViewById<Button>(R.id.onboard_route_name).setOnClickListener{
            setRoute(1)
        }
        findViewById<Button>(R.id.onboard_road_name).setOnClickListener{
            // Test buttons that send fixed text with a chosen seconds value and enter character to
            // the road-name display.
            setStation("範例公司",5, 'D')
        }
        findViewById<Button>(R.id.onboard_road_name_time).setOnClickListener{
            val text = Utility.getCurTimeTest()
            setStation("現在時間 $text",3, 'A')
        }
        findViewById<Button>(R.id.onboard_road_name_next).setOnClickListener{
            setStation("下一站: 台北車站",3, 'A')
        }
    }

    /**
     * Builds the route command from the number; when no route display is set yet, nothing is sent.
     */
    private fun setRoute(num: Int){
        val byteArray = RouteDisplayCmdHelper.getCmdToSerial(num)
        mRouteUsbSerialDevice?.let {
            setCmd(it, byteArray)
        }
    }

    /**
     * Passes fixed values for the other arguments and sends the bytes only if a route display is
     * set.
     */
    private fun setStation(msg: String, second: Int, enter: Char){
        val byteArray =
            RoadNameDisplayCmdHelper
                .getInstance()
                .getCmdToSerial(
                    0,
                    enter,
                    false,
                    second,
                    false,
                    msg)
        mRouteUsbSerialDevice?.let {
            setCmd(it, byteArray)
        }
    }

    /**
     * Reruns on each LiveData delivery, so the stored device and all listeners are replaced by the
     * newest device.
     */
    private fun setupTicketUsbSerialDevice(mTicketUsb: UsbSerialDevice) {

        mTicketUsbSerialDevice = mTicketUsb

        // True after onStart or the start-up message, false once an init exchange has answered.
        if(bInitUsbSerial)
            setInitUsbDevice(mTicketUsb)

        // On the Done action, finds the typed route number, then updates the route display, the
        // road-name display and the ticket device's route in that order.
        findViewById<AppCompatEditText>(R.id.onboard_route_et).setOnEditorActionListener { v, actionId, event ->
            if(actionId == EditorInfo.IME_ACTION_DONE){
                var routesBean: RouteInfos.RoutesBean? = null
                // Walks every route with no early exit, so with duplicate route numbers the last
                // entry wins; with no match, nothing is sent.
                mRouteInfos?.routes?.forEach {
                    if(v.text.toString() == it.routeNum){
                        routesBean = it
                    }
                }

                // The ticket device gets ticketRouteNum, which can differ from the display number
                // routeNum.
                routesBean?.let {
                    setRoute(it.routeNum.toInt())
                    setStation(it.routeName, 8, 'D')
                    setChangeRoute(it.ticketRouteNum, mTicketUsb)
                }
            }
            // Returning false leaves the event unconsumed, so the default Done handling, such as
            // closing the keyboard, still runs.
            return@setOnEditorActionListener false
        }

        // Rejects fewer than six characters and puts back the last accepted driver. Example:
        // "12345" (length 5) restores mDriver and shows a toast, while "1234567" passes on,
        // because longer input is not checked here.
        findViewById<AppCompatEditText>(R.id.onboard_driver_et).setOnEditorActionListener { v, actionId, event ->
            if(actionId == EditorInfo.IME_ACTION_DONE){
                if((v.text?.length ?: 0) < 6) {
                    findViewById<AppCompatEditText>(R.id.onboard_driver_et).setText(mDriver)
                    Toast.makeText(this@OnboardActivity, "請輸入六位數字", Toast.LENGTH_SHORT).show()
                }
                else {
                    // mDriver only changes after the device confirms, in setChangeDriver's onNext.
                    setChangeDriver(v.text?.toString() ?: "", mTicketUsb)
                }
            }
            return@setOnEditorActionListener false
        }

        // Starts the combined driver-change-then-online flow with whatever the driver box holds,
        // including an empty string.
        findViewById<TextView>(R.id.onboard_btn).setOnClickListener {
            setOnlineTask(mTicketUsb)
        }
    }

    /**
     * Shows progress here; the ticket text observer or the error callback hides it.
     */
    private fun setOnlineTask(mTicketUsb: UsbSerialDevice) {
        findViewById<CustomProgressView>(R.id.onboard_progress).visibility = View.VISIBLE
        val driverNum = findViewById<AppCompatEditText>(R.id.onboard_driver_et).text?.toString() ?: ""

        setChangeDriverThanOnLine(driverNum, mTicketUsb)
    }


    /**
     * Shows progress until the ViewModel reports either result. Either outcome clears
     * bInitUsbSerial, so a redelivered device does not repeat init until it is re-armed.
     */
    private fun setInitUsbDevice(mTicketUsb: UsbSerialDevice) {
        findViewById<CustomProgressView>(R.id.onboard_progress).visibility = View.VISIBLE

        // The Disposable is held in compositeDisposable from onSubscribe onward.
        serialPortViewModel.executeGetInitValue(mTicketUsb, object : Observer<Boolean> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            // Any emitted value counts as done; the Boolean itself is not checked.
            override fun onNext(isChange: Boolean) {
                bInitUsbSerial = false
                findViewById<CustomProgressView>(R.id.onboard_progress).visibility = View.GONE
            }

            override fun onError(e: Throwable) {
                bInitUsbSerial = false
                findViewById<CustomProgressView>(R.id.onboard_progress).visibility = View.GONE
            }

            override fun onComplete() {

            }

        }
        )
    }

    /**
     * On success mRoute takes the ticket route number; on failure or error the route box is reset
     * to mRoute.
     */
    private fun setChangeRoute(num: String, mTicketUsb: UsbSerialDevice) {
        findViewById<CustomProgressView>(R.id.onboard_progress).visibility = View.VISIBLE

        serialPortViewModel.executeChangeRoute(num, mTicketUsb, object : Observer<Boolean> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            // Success is decided by the ViewModel flag, not by isChange, because the ticket text
            // observer clears the flag on a route-error message.
            override fun onNext(isChange: Boolean) {

                findViewById<CustomProgressView>(R.id.onboard_progress).visibility = View.GONE

                // Example: typing a number that the device rejects causes the route-error text,
                // which sets the flag false, so the box is reset to the previous mRoute.
                when(serialPortViewModel.bChangeRouteSuccess){
                    true -> {
                        Toast.makeText(this@OnboardActivity, "更改路線成功", Toast.LENGTH_SHORT).show()
                        mRoute = num
                    }
                    false -> {
                        findViewById<AppCompatEditText>(R.id.onboard_route_et).setText(mRoute)
                        Toast.makeText(this@OnboardActivity, "更改路線失敗", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // On an error, the box reverts with no toast.
            override fun onError(e: Throwable) {

                findViewById<CustomProgressView>(R.id.onboard_progress).visibility = View.GONE
                findViewById<AppCompatEditText>(R.id.onboard_route_et).setText(mRoute)
            }

            override fun onComplete() {
            }

        }
        )
    }

    /**
     * Mirrors setChangeRoute for the driver: confirm updates mDriver, and rejection or error
     * restores the box.
     */
    private fun setChangeDriver(num: String, usbSerialDevice: UsbSerialDevice) {
        findViewById<CustomProgressView>(R.id.onboard_progress).visibility = View.VISIBLE

        serialPortViewModel.executeChangeDriver(num, usbSerialDevice, object  : Observer<Boolean> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            override fun onNext(isChange: Boolean) {

                findViewById<CustomProgressView>(R.id.onboard_progress).visibility = View.GONE

                // Read from the ViewModel, which the driver-error text from the ticket device
                // clears.
                when(serialPortViewModel.bChangeDriverSuccess){
                    true -> {
                        Toast.makeText(this@OnboardActivity, "更改司機成功", Toast.LENGTH_SHORT).show()
                        mDriver = num
                    }
                    false -> {
                        findViewById<AppCompatEditText>(R.id.onboard_driver_et).setText(mDriver)
                        Toast.makeText(this@OnboardActivity, "更改司機失敗", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onError(e: Throwable) {
                findViewById<CustomProgressView>(R.id.onboard_progress).visibility = View.GONE
                findViewById<AppCompatEditText>(R.id.onboard_driver_et).setText(mDriver)
            }

            override fun onComplete() {
            }

        })
    }

    /**
     * Unlike setChangeDriver, nothing here updates mDriver on success; completion is signalled by
     * the ticket device text that leads to MainActivity.
     */
    private fun setChangeDriverThanOnLine(num: String, usbSerialDevice: UsbSerialDevice) {
        findViewById<CustomProgressView>(R.id.onboard_progress).visibility = View.VISIBLE
        findViewById<CustomProgressView>(R.id.onboard_progress).setText("更改司機中...")

        // The combined request runs in the ViewModel; this activity only supplies the driver
        // number and the device.
        serialPortViewModel.executeChangeDriverThanOnLine(num, usbSerialDevice, object  : Observer<Boolean> {

            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            // Left empty because the ready text handled in setupData ends this flow.
            override fun onNext(isChange: Boolean) {
            }

            // Hides progress and restores the last accepted driver, as the other change handlers
            // do.
            override fun onError(e: Throwable) {
                findViewById<CustomProgressView>(R.id.onboard_progress).visibility = View.GONE
                findViewById<AppCompatEditText>(R.id.onboard_driver_et).setText(mDriver)
            }

            override fun onComplete() {

            }

        })
    }

    /**
     * Test keypad: each button sends one key code or a six-digit driver number string to the
     * ticket device.
     */
    private fun setDebugLayout(mTicketUsb: UsbSerialDevice) {
        findViewById<Button>(R.id.onboard_confirm).setOnClickListener{
            // Each key code becomes a one-character string and then UTF-8 bytes, so a code below
            // 128 is sent as one byte and a higher one as two bytes.
            val char = SerialPortHelper.KEY_CODE_Ok.toInt().toChar()
            val newString = char.toString()
            setCmd(mTicketUsb,
                newString.toByteArray()
            )
        }
        findViewById<Button>(R.id.onboard_cancel).setOnClickListener{
            val char = SerialPortHelper.KEY_CODE_Cancel.toInt().toChar()
            val newString = char.toString()
            setCmd(mTicketUsb,
                newString.toByteArray()
            )
        }
        findViewById<Button>(R.id.onboard_online).setOnClickListener{
            val char = SerialPortHelper.KEY_CODE_OnLine.toInt().toChar()
            val newString = char.toString()
            setCmd(mTicketUsb,
                newString.toByteArray()
            )
        }
        findViewById<Button>(R.id.onboard_num_2).setOnClickListener{
            val char = SerialPortHelper.KEY_CODE_Num2.toInt().toChar()
            val newString = char.toString()
            setCmd(mTicketUsb,
                newString.toByteArray()
            )
        }
        // Both driver buttons send a six-digit string through getSendByteArray, with the length
        // passed as 6.
        findViewById<Button>(R.id.onboard_driver).setOnClickListener{
            val byteArray = SerialPortHelper.getInstance().getSendByteArray("000123", 6)
            setCmd(mTicketUsb, byteArray)
        }
        findViewById<Button>(R.id.onboard_error_driver).setOnClickListener{
            val byteArray = SerialPortHelper.getInstance().getSendByteArray("999999", 6)

            setCmd(mTicketUsb, byteArray)
        }
        findViewById<Button>(R.id.onboard_clear).setOnClickListener{
            val char = SerialPortHelper.KEY_CODE_CLEAR.toInt().toChar()
            val newString = char.toString()
            setCmd(mTicketUsb,
                newString.toByteArray()
            )
        }
        findViewById<Button>(R.id.onboard_offline).setOnClickListener{
            val char = SerialPortHelper.KEY_CODE_OffLine.toInt().toChar()
            val newString = char.toString()
            setCmd(mTicketUsb,
                newString.toByteArray()
            )
        }
    }

    /**
     * Writes once through a new SerialPortManager on the IO scheduler. All callbacks are empty, so
     * write results and errors do not reach the screen.
     */
    private fun setCmd(usbSerialDevice: UsbSerialDevice, byteArray: ByteArray){
        // The Disposable is not kept, so the write is not cancelled when the activity is
        // destroyed.
        SerialPortManager()
            .writeToUsbSerialDevice(usbSerialDevice, byteArray)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(result: Any) {
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }


    /**
     * Request code 999 must match the check in onRequestPermissionsResult.
     */
    private fun onCheckNoPermission() {
        val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        ActivityCompat.requestPermissions(this, perms, 999) // callback : onRequestPermissionsResult
    }

    /**
     * Only handles its own request code, and checks only the first result because only one
     * permission is requested.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        if (requestCode == 999) {
            // An empty result array, which happens when the request is interrupted, counts as
            // denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Permission Granted!")
                MyLocationManager.getInstance(this).setLocationManager()
            } else {
                Log.d(TAG, "No Permission!")
            }
        }
    }
    /**
     * True only when fine location is already granted.
     */
    private fun checkPermission(): Boolean {
        var permitted = true
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED)
        {
            Log.d(TAG, "Permission not allowed")
            permitted = false
        }
        return permitted
    }

}
