/*
 * Drives a daily income settlement session on a USB serial ticket device. It mirrors the device's
 * status text into three message rows and forwards the dialog's buttons as key codes.
 * onActivityCreated wires it all up: it restores the title and message, fetches the
 * application-scoped SerialPortViewModel, keeps the latest device from one LiveData and routes
 * each text line from another. The mIsDoIncomeProcessing flag is shared by the button handlers and
 * the text observer. sendKeyCode shows a progress spinner, and only later device text hides it or
 * closes the dialog.
 */
package com.tortafen.smartbus.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.felhr.usbserial.UsbSerialDevice
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.R
import com.tortafen.smartbus.data.IncomeInfo
import com.tortafen.smartbus.serialport.SerialPortViewModel
import com.tortafen.smartbus.serialport.devices.SerialPortHelper
import com.tortafen.smartbus.ui.CustomProgressView
import io.reactivex.disposables.Disposable

// The default lets the fragment manager create it again (rotation, process restore); the texts
// come back from the saved state.
class IncomeDialogFragment(incomeInfo: IncomeInfo = IncomeInfo("", "")) : BaseDialogFragment() {
    private val TAG = javaClass.simpleName
    /**
     * Assigned only by the ticket-device LiveData observer, and read by every sendKeyCode call.
     */
    private lateinit var usbSerialDevice: UsbSerialDevice
    private lateinit var serialPortViewModel: SerialPortViewModel
    /**
     * Supplies the title and middle-row text. It is replaced from the saved state when the
     * fragment is recreated.
     */
    private var mIncomeInfo: IncomeInfo = incomeInfo
    /**
     * While false, confirm starts a session by sending the offline key and cancel closes the
     * dialog. While true, confirm sends OK and cancel sends Cancel to the device.
     */
    private var mIsDoIncomeProcessing: Boolean = false

    override fun getLayoutId(): Int = R.layout.income_dialog

    override fun setTime(time: String) {
        requireView().findViewById<TextView>(R.id.income_dialog_time_tv).text = time
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each newly created view starts idle, because the flag is never saved.
        mIsDoIncomeProcessing = false
        // The keys "title" and "msg" must match the ones written in onSaveInstanceState.
        savedInstanceState?.run { mIncomeInfo = IncomeInfo(getString("title", ""), getString("msg", "")) }
        // The owner is the application, so every screen that uses this provider gets the same
        // ViewModel and device state.
        serialPortViewModel =
            ViewModelProvider(requireActivity().application as MyApplication).get(
                SerialPortViewModel::class.java
            )
        serialPortViewModel.mTicketUsbSerialDeviceLiveData.observe(this, object : Observer<UsbSerialDevice?> {
            override fun onChanged(usbSerialDevice: UsbSerialDevice?) {
                this@IncomeDialogFragment.usbSerialDevice = usbSerialDevice!!
            }
        })


        // Branches are tested in order and the first match wins. For example, a line holding both
        // a middle-row phrase and "(取消/確定)" lands in the middle row only.
        serialPortViewModel.mStringFormTicketDeviceLiveData.observe(this, object : Observer<String> {
            override fun onChanged(s: String) {
                if (s.contains("準備日結作業中")) {
                    requireView().findViewById<TextView>(R.id.income_dialog_msg_tv_top).text = "日結作業中"
                } else if (s.contains("日結作業插入營收碟") ||
                    s.contains("USB 上傳下載中") ||
                    s.contains("無線網路啟動中") ||
                    s.contains("FTP 結班進行中") ||
                    s.contains("主機連線失敗") ||
                    s.contains("請插入營收碟") ||
                    s.contains("下載資料中")
                ) {
                    requireView().findViewById<TextView>(R.id.income_dialog_msg_tv_mid).text = s

                } else if (s.contains("請稍候") ||
                    s.contains("傳輸進行中") ||
                    s.contains("Ping進行中") ||
                    s.contains("(取消/確定)")
                ) {
                    requireView().findViewById<TextView>(R.id.income_dialog_msg_tv_bottom).text = s

                } else if (s.contains("USB 收營收 (確定鍵")) {

                    requireView().findViewById<TextView>(R.id.income_dialog_msg_tv_bottom).text =
                        "USB 收營收 (確定或取消)"

                }else if (s.contains("資料下載失敗")) {
                    requireView().findViewById<TextView>(R.id.income_dialog_msg_tv_mid).text = s

                }
                else if (s.contains("請按確定鍵")) {
                    // If a session is running, this prompt is answered with OK automatically. The
                    // flag is then cleared, so the next confirm press sends the offline key again.
                    requireView().findViewById<TextView>(R.id.income_dialog_msg_tv_bottom).text = ""
                    if(mIsDoIncomeProcessing)
                    {
                        sendKeyCode(SerialPortHelper.KEY_CODE_Ok)

                        mIsDoIncomeProcessing = false
                    }
                } else if (s.contains("收 營 收:請按結班") ||
                    s.contains("當班作業:請按當班")
                ) {
                    // These prompts end the session: the spinner is hidden and the dialog closes.
                    requireView().findViewById<CustomProgressView>(R.id.dialog_progress)
                        .setVisibility(View.GONE)
                    dismiss()
                }
                // This check runs after the chain whichever branch matched, so the spinner is
                // hidden whenever the device waits for the user's choice.
                if(s.contains("(取消/確定)") || s.contains("USB 收營收 (確定鍵")){
                    requireView().findViewById<CustomProgressView>(R.id.dialog_progress)
                        .setVisibility(View.GONE)
                }
            }
        })

        // These run before the fragment starts, so LiveData has not yet delivered device text and
        // any later text overwrites these defaults.
        requireView().findViewById<TextView>(R.id.income_dialog_title).text = mIncomeInfo.title
        requireView().findViewById<TextView>(R.id.income_dialog_msg_tv_mid).text = mIncomeInfo.msg
        requireView().findViewById<TextView>(R.id.income_dialog_msg_tv_top).text = ""
        requireView().findViewById<TextView>(R.id.income_dialog_msg_tv_bottom).text = ""



        requireView().findViewById<TextView>(R.id.dialog_confirm_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if(!mIsDoIncomeProcessing) {
                        mIsDoIncomeProcessing = true
                        sendKeyCode(SerialPortHelper.KEY_CODE_OffLine)
                    }else{
                        sendKeyCode(SerialPortHelper.KEY_CODE_Ok)
                    }
                }
            })


        // During a session, cancel is passed to the device instead of closing the dialog.
        requireView().findViewById<TextView>(R.id.dialog_cancel_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if(!mIsDoIncomeProcessing) {
                        dismiss()
                    }else{
                        sendKeyCode(SerialPortHelper.KEY_CODE_Cancel)
                    }
                }
            })
    }

    /**
     * Only the title and message survive recreation; the session flag and the device reference are
     * rebuilt.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("title", mIncomeInfo.title)
        outState.putString("msg", mIncomeInfo.msg)
    }

    /**
     * Sends one key byte through the ViewModel and shows the spinner with blank text. The
     * subscription is added to mCompositeDisposable. The result callbacks do nothing, so only
     * later device text changes the screen.
     */
    fun sendKeyCode(keyCode: Byte) {
        requireView().findViewById<CustomProgressView>(R.id.dialog_progress)
            .setVisibility(View.VISIBLE)
        requireView().findViewById<CustomProgressView>(R.id.dialog_progress).setText("")
        serialPortViewModel.sendCmdToDevice(
            usbSerialDevice,
            keyCode,
            object : io.reactivex.Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                override fun onNext(aBoolean: Boolean) {

                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }
}
