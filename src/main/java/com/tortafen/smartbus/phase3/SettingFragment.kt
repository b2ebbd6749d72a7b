/*
 * Builds a settings screen in which each row is an ItemSettingBinding filled by setSettingItem
 * with a title, a status, a message and an optional button that runs a lambda. Stored values (the
 * GPS/CAN upload switch, license plate, fleet number and Vpon IP address) are read from
 * SettingsManager and written back from edit dialogs. The MQTT and internet rows are repainted by
 * setMqttState and setInternetState whenever the shared GlobalViewModel events fire. Attached USB
 * devices are listed once in a RecyclerView, and onResume reloads the plate text each time the
 * fragment comes back to the foreground.
 */
package com.tortafen.smartbus.phase3

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.R
import com.tortafen.smartbus.adapter.SerialPortDeviceAdapter
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.databinding.FragSettingBinding
import com.tortafen.smartbus.databinding.ItemSettingBinding
import com.tortafen.smartbus.manager.NetworkManager
import com.tortafen.smartbus.ui.AlertDialogHelper
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import java.util.Base64

class SettingFragment : BasePhase3Fragment<FragSettingBinding>(FragSettingBinding::inflate) {

    /**
     * The provider is keyed on the application rather than this fragment, so the model outlives
     * this view. First access calls requireActivity, so it must happen while the fragment is
     * attached.
     */
    private val globalViewModel by lazy {
        val application = requireActivity().application as MyApplication
        ViewModelProvider(application).get(GlobalViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The switch is set from storage before its listener is attached, so this first assignment
        // is not written back to SettingsManager.
        binding.settingUploadGpsCan.apply {
            isChecked = SettingsManager.isUploadGpsCan(requireActivity())
            setOnCheckedChangeListener { _, isChecked ->
                SettingsManager.setUploadGpsCan(requireActivity(), isChecked)
            }
        }
        // With a null button text, setSettingItem hides the button, so this empty click lambda
        // cannot be reached from the row.
        setSettingItem(binding.settingVersion, "版本", "", "2.610.2.734(734)", null) {

        }
        // The license plate is stored Base64-encoded
        SettingsManager.getLicensePlate(requireActivity()).let { licensePlate ->
            val decodePlate = if (licensePlate.isEmpty()) {
                "請設定車牌"
            } else {
                // The decoded bytes become a String in the platform default charset, the same one
                // toByteArray uses when the plate is saved.
                val byteArray =
                    Base64.getDecoder().decode(licensePlate)
                String(byteArray)
            }

            setSettingItem(binding.settingLicensePlate, "車牌", "", decodePlate, "設定") {
                AlertDialogHelper.getEditAlertDialog(requireActivity(),"請輸入車牌") {
                    // The input is trimmed once, and both the stored value and the shown text use
                    // that trimmed form, so the row matches what onResume decodes later.
                    val base64Encoded = Base64.getEncoder()
                        .encodeToString(it.trim().toByteArray())
                    SettingsManager.setLicensePlate(requireActivity(),base64Encoded)
                    binding.settingLicensePlate.itemSettingTitleMsg.text = it.trim()
                }.show()
            }
        }

        SettingsManager.getFleetNumberName(requireContext()).let {
            setSettingItem(binding.settingFleetNumber, "車隊代號", "", it, "設定") {
                AlertDialogHelper.getEditNumberAlertDialog(requireActivity(),"請輸入車隊代碼") {
                    SettingsManager.setFleetNumber(requireActivity(),it)
                    binding.settingFleetNumber.itemSettingTitleMsg.text = it
                    // postValue can be called from any thread, and observers of this flag get true
                    // later on the main thread.
                    globalViewModel.isUpdateFleetNumber.postValue(true)
                }.show()
            }
        }

        // Retry stops the MQTT service, disables the button, and after 3000 ms starts the service
        // again and re-enables the button.
        setSettingItem(binding.settingMqtt, "自駕系統", "尚未連線", "", "重試") {
            (requireActivity() as Phase3Activity).stopMqttService()
            binding.settingMqtt.itemSettingTitleBtn.isClickable = false
            Utility.showToast(requireContext(), "Mqtt 重新連線中...")
            Handler(Looper.getMainLooper()).postDelayed({
                // Without this check, requireActivity would throw if the fragment were detached
                // during the 3-second delay.
                if (isAdded) {
                    (requireActivity() as Phase3Activity).startMqttService()
                    binding.settingMqtt.itemSettingTitleBtn.isClickable = true
                }
            }, 3000)
        }
        // The observer is tied to viewLifecycleOwner, so it stops delivering once the view is
        // destroyed.
        globalViewModel.isMqttConnectLiveEvent.observe(viewLifecycleOwner) {
            setMqttState(it)
        }

        setSettingItem(binding.settingTts, "語音測試", "", "", "測試") {
            globalViewModel.speakTtsLiveEvent.postValue("正在進行語音測試")
        }

        // Handler.post always queues, so this result is applied after onViewCreated returns. It
        // therefore overwrites the placeholder status set on the next line instead of being
        // overwritten by it.
        tryInternetConnect()
        setSettingItem(binding.settingInternet, "網際網路", "尚未連線", "", "重試") {
            tryInternetConnect()
        }
        globalViewModel.isConnectInternetLiveEvent.observe(viewLifecycleOwner) {
            setInternetState(it)
        }

        binding.settingVponIp.apply {
            text = SettingsManager.getVponIpAddress(requireActivity())
            setOnClickListener {
                AlertDialogHelper.getEditAlertDialog(requireActivity(), "請輸入Ip Address") {
                    // Empty input is ignored, so the stored address can't be cleared here. Unlike
                    // the plate, the input is not trimmed.
                    if (it.isNotEmpty()) {
                        SettingsManager.setVponIpAddress(requireActivity(), it)
                        text = it
                    }
                }.show()
            }
        }

        (requireActivity().getSystemService(Context.USB_SERVICE) as UsbManager).let {
            // The manager's map values are copied into a list once. Devices attached later appear
            // only when the view is created again.
            val deviceList = it.deviceList
            val devices = arrayListOf<UsbDevice>()
            deviceList.keys.forEach { key ->
                deviceList[key]?.let { value ->
                    devices.add(value)
                }
            }

            val deviceAdapter = SerialPortDeviceAdapter(requireActivity(),devices)
            val layoutManager = LinearLayoutManager(requireActivity()).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            binding.itemSettingRecycleView.apply {
                this.layoutManager = layoutManager
                this.adapter = deviceAdapter
            }
        }
    }

    override fun onResume() {
        super.onResume()
        SettingsManager.getLicensePlate(requireActivity()).let { licensePlate ->
            val decodePlate = if (licensePlate.isEmpty()) {
                "請設定車牌"
            } else {
                val byteArray =
                    Base64.getDecoder().decode(licensePlate)
                String(byteArray)
            }
            binding.settingLicensePlate.itemSettingTitleMsg.text = decodePlate
        }
    }

    /**
     * Each call replaces the button's click listener. A null btnText leaves the button INVISIBLE,
     * so it still takes its layout space.
     */
    private fun setSettingItem(
        itemBinding: ItemSettingBinding,
        title: String,
        connect: String,
        msg: String,
        btnText: String?,
        onClick: () -> Unit
    ) {
        itemBinding.apply {
            itemSettingTitle.text = title
            itemSettingTitleConnect.text = connect
            itemSettingTitleMsg.text = msg

            itemSettingTitleBtn.visibility = if (btnText == null) View.INVISIBLE else View.VISIBLE
            itemSettingTitleBtn.text = btnText
            itemSettingTitleBtn.setOnClickListener {
                onClick.invoke()
            }
        }
    }

    private fun tryInternetConnect() {
        // The callback comes on NetworkManager's worker thread; the views are set on the main one.
        NetworkManager.checkNetworkConnected(requireActivity()) {
            Handler(Looper.getMainLooper()).post { setInternetState(it) }
        }
    }

    private fun setInternetState(isConnect: Boolean) {
        // For example, true gives green "已連線" with an empty message, and false gives purple-red
        // "未連線" with a hint to check the network.
        val color = if (isConnect) requireActivity().getColor(R.color.colorGreen) else requireActivity().getColor(R.color.colorPurpleRed)
        val text = if (isConnect) "已連線" else "未連線"
        val msg = if (isConnect) "" else "請檢查網路連線再試一次"

        binding.settingInternet.let {
            it.itemSettingTitleConnect.apply {
                setTextColor(color)
                this.text = text
            }
            it.itemSettingTitleMsg.text = msg
        }
    }

    private fun setMqttState(isConnect: Boolean) {
        val color = if (isConnect) requireActivity().getColor(R.color.colorGreen) else requireActivity().getColor(
            R.color.colorPurpleRed
        )
        val text = if (isConnect) "已連線" else "未連線"
        // Unlike the internet row, the message here is the configured server URI whether or not
        // the connection is up.
        val msg = SettingsManager.getMqttServerUri(requireActivity())

        binding.settingMqtt.let {
            it.itemSettingTitleConnect.apply {
                setTextColor(color)
                this.text = text
            }
            it.itemSettingTitleMsg.text = msg
        }
    }

}
