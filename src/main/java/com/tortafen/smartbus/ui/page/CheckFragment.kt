/*
 * Shows a device check and settings screen with the hardware ID, an editable license plate and
 * fleet number, the internet and MQTT connection status, and the attached USB devices. User edits
 * go to SettingsManager and update the labels at once. The license plate is saved encoded and
 * decoded again in onResume. Internet status comes either from a NetworkManager check, run on open
 * and on retry, or from GlobalViewModel events, and both paths render through setInternetState.
 * MQTT status comes only from the view model event, while the retry button restarts the activity's
 * MQTT service.
 */
package com.tortafen.smartbus.ui.page

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.R
import com.tortafen.smartbus.adapter.SerialPortDeviceAdapter
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.manager.NetworkManager
import com.tortafen.smartbus.ui.AlertDialogHelper
import com.tortafen.smartbus.ui.BaseFragment
import com.tortafen.smartbus.ui.SmartBusActivity
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import java.util.Base64

class CheckFragment : BaseFragment() {

    /**
     * The provider is keyed on the application object, so every screen using the same owner gets
     * one shared GlobalViewModel; lazy delays the lookup until an activity is attached.
     */
    private val globalViewModel by lazy {
        ViewModelProvider(requireActivity().application as MyApplication).get(GlobalViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.frag_check

    override fun setupView() {

    }

    override fun setupData() {
        (requireActivity() as SmartBusActivity).setAppbarStyle(2)

        requireView().findViewById<TextView>(R.id.tv_hardwareId).text =
            Utility.getHardwareId(requireActivity())

        requireView().findViewById<TextView>(R.id.license_plate_setting).setOnClickListener {
            // The callback receives the typed text, which is trimmed once for storage and once for
            // display, so the label shows plain text while settings hold the encoded form.
            AlertDialogHelper.getEditAlertDialog(requireActivity(),"請輸入車牌") { it ->
                // The license plate is stored Base64-encoded
                val encodeStr = Base64.getEncoder().encodeToString(it.trim().toByteArray())
                SettingsManager.setLicensePlate(requireActivity(),encodeStr)
                requireView().findViewById<TextView>(R.id.license_plate_num).text = it.trim()
            }.show()
        }

        requireView().findViewById<TextView>(R.id.fleet_number_setting).setOnClickListener {
            AlertDialogHelper.getEditNumberAlertDialog(requireActivity(),"請輸入車隊代碼") { inputStr ->
                SettingsManager.setFleetNumber(requireActivity(),inputStr)
                requireView().findViewById<TextView>(R.id.fleet_number).text = inputStr
                // postValue hands the change to the main thread, so observers of
                // isUpdateFleetNumber learn that a new fleet number was saved.
                globalViewModel.isUpdateFleetNumber.postValue(true)
            }.show()
        }

        // On setup the label shows the stored fleet number name, while an edit above shows the raw
        // input until the screen is set up again.
        requireView().findViewById<TextView>(R.id.fleet_number).text =
            SettingsManager.getFleetNumberName(requireContext())

        // The MQTT label starts in a yellow pending state and keeps it until
        // isMqttConnectLiveEvent first emits.
        requireView().findViewById<TextView>(R.id.check_mqtt_connect).also {
            it.setTextColor(requireActivity().getColor(R.color.colorYellow2))
            it.text = "連線中"
        }

        tryInternetConnect()

        globalViewModel.isConnectInternetLiveEvent.observe(this){
            setInternetState(it)
        }

        requireView().findViewById<TextView>(R.id.check_internet_connect_retry)
            .setOnClickListener {
                tryInternetConnect()
            }

        // Each MQTT event sets the color and status word and refreshes the server URI line from
        // settings.
        globalViewModel.isMqttConnectLiveEvent.observe(this) {
            val (color,msg) = if (it) {
                Pair(requireActivity().getColor(R.color.colorGreen),"已連線")
            } else {
                Pair(requireActivity().getColor(R.color.colorPurpleRed),"未連線")
            }
            requireView().findViewById<TextView>(R.id.check_mqtt_connect).run {
                setTextColor(color)
                text = msg
            }
            requireView().findViewById<TextView>(R.id.check_mqtt_connect_msg).run {
                text = SettingsManager.getMqttServerUri(requireActivity())
            }
        }

        // Retry stops the service, blocks further clicks, and restarts 3000 ms later; the isAdded
        // check keeps requireActivity from throwing if the fragment left meanwhile.
        requireView().findViewById<TextView>(R.id.check_mqtt_retry).setOnClickListener {
            (requireActivity() as SmartBusActivity).stopMqttService()
            it.isClickable =false

            Utility.showToast(requireContext(),"Mqtt 重新連線中...")
            Handler(Looper.getMainLooper()).postDelayed({
                if(isAdded){
                    (requireActivity() as SmartBusActivity).startMqttService()
                    it.isClickable = true
                }
            },3000)
        }

        // The USB device list is read once here, so devices plugged in later do not appear until
        // setup runs again, and an empty map gives an empty list.
        val manager = requireActivity().getSystemService(Context.USB_SERVICE) as UsbManager
        val deviceList = manager.deviceList
        val list = ArrayList<UsbDevice>()
        deviceList.keys.forEach {
            val device = deviceList[it]
             if(device != null) list.add(device)
        }
        val adapter = SerialPortDeviceAdapter(requireActivity(),list)

        requireView().findViewById<RecyclerView>(R.id.setting_device_recycler_view).also {
            it.layoutManager = LinearLayoutManager(requireActivity()).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            it.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()

        // The saved plate is reread on every resume so a value changed elsewhere shows up, and a
        // null or empty value shows the setup prompt instead.
        val encodeLicensePlate = SettingsManager.getLicensePlate(requireActivity())
        if(encodeLicensePlate.isNullOrEmpty()){
            requireView().findViewById<TextView>(R.id.license_plate_num).text = "請設定車牌"
        }else{
            requireView().findViewById<TextView>(R.id.license_plate_num).text =
                String(Base64.getDecoder().decode(encodeLicensePlate))
        }
    }

    /**
     * The result callback may arrive off the main thread, so it is posted to the UI thread;
     * activity?. drops it if the fragment is detached.
     */
    private fun tryInternetConnect(){
        NetworkManager.checkNetworkConnected(requireActivity()) { isConnect ->
            activity?.runOnUiThread { setInternetState(isConnect) }
        }
    }

    private fun setInternetState(isConnect:Boolean){
        // When connected, the hint text becomes empty, which clears any earlier retry hint.
        val (color, msg,connectMsg) = if (isConnect) {
            Triple(requireActivity().getColor(R.color.colorGreen), "已連線","")
        } else {
            Triple(requireActivity().getColor(R.color.colorPurpleRed), "未連線","請檢查網路連線再試一次")
        }
        requireView().findViewById<TextView>(R.id.check_internet_connect).run {
            setTextColor(color)
            text = msg
        }
        requireView().findViewById<TextView>(R.id.check_internet_connect_msg).run {
            text = connectMsg
        }
    }
}
