/*
 * Presents an on-screen keypad whose buttons each map to a key-code byte, and forwards presses to
 * a USB serial device through SerialPortViewModel. The device to write to and the number of digits
 * expected both arrive through the view model's LiveData in onActivityCreated. While no digit
 * count is pending, each press is sent at once as a single byte. Once a positive count arrives,
 * digit presses are buffered in mListNumbers and shown in tv_PressNum, then sent together as one
 * byte array when the count is reached or OK is pressed. mStringCount and mListNumbers are the
 * state that keyPressed, resetValues and startSendByteArrayToDevice share.
 */
package com.tortafen.smartbus.ui.dialog

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.felhr.usbserial.UsbSerialDevice
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.R
import com.tortafen.smartbus.serialport.SerialPortViewModel
import com.tortafen.smartbus.serialport.devices.SerialPortHelper
import io.reactivex.disposables.Disposable

class KeyPadFragment : BaseDialogFragment() {

    /**
     * Holds the latest device pushed by mTicketUsbSerialDeviceLiveData; while it is null, both
     * sendCmdToDevice overloads drop the command without any error.
     */
    private var usbSerialDevice: UsbSerialDevice? = null
    /**
     * The provider is given the application object as its owner rather than the activity, and the
     * instance is fetched lazily on first use.
     */
    private val serialPortViewModel: SerialPortViewModel by lazy {
        ViewModelProvider(
            requireActivity().application as MyApplication
        )[SerialPortViewModel::class.java]
    }

    // keypad_dialog's views, looked up by id
    private val tv_0 get() = requireView().findViewById<TextView>(R.id.tv_0)
    /**
     * Like every view getter here, this calls requireView and findViewById on each access, so it
     * repeats the lookup every time and throws if touched before the view exists or after it is
     * destroyed.
     */
    private val tv_1 get() = requireView().findViewById<TextView>(R.id.tv_1)
    private val tv_2 get() = requireView().findViewById<TextView>(R.id.tv_2)
    private val tv_3 get() = requireView().findViewById<TextView>(R.id.tv_3)
    private val tv_4 get() = requireView().findViewById<TextView>(R.id.tv_4)
    private val tv_5 get() = requireView().findViewById<TextView>(R.id.tv_5)
    private val tv_6 get() = requireView().findViewById<TextView>(R.id.tv_6)
    private val tv_7 get() = requireView().findViewById<TextView>(R.id.tv_7)
    private val tv_8 get() = requireView().findViewById<TextView>(R.id.tv_8)
    private val tv_9 get() = requireView().findViewById<TextView>(R.id.tv_9)
    private val tv_online get() = requireView().findViewById<TextView>(R.id.tv_online)
    private val tv_offline get() = requireView().findViewById<TextView>(R.id.tv_offline)
    private val tv_function get() = requireView().findViewById<TextView>(R.id.tv_function)
    private val tv_plus get() = requireView().findViewById<TextView>(R.id.tv_plus)
    private val tv_minus get() = requireView().findViewById<TextView>(R.id.tv_minus)
    private val tv_rtn get() = requireView().findViewById<TextView>(R.id.tv_rtn)
    private val tv_group get() = requireView().findViewById<TextView>(R.id.tv_group)
    private val tv_Shift get() = requireView().findViewById<TextView>(R.id.tv_Shift)
    private val tv_OK get() = requireView().findViewById<TextView>(R.id.tv_OK)
    private val tv_cancel get() = requireView().findViewById<TextView>(R.id.tv_cancel)
    private val tv_HintText get() = requireView().findViewById<TextView>(R.id.tv_HintText)
    private val tv_PressNum get() = requireView().findViewById<TextView>(R.id.tv_PressNum)
    private val tv_res get() = requireView().findViewById<TextView>(R.id.tv_res)
    private val linearShowHint get() = requireView().findViewById<LinearLayout>(R.id.linearShowHint)

    /*
    *  1->online, 9->offline, 25-> +, 26->-, 27->R.T.N, 28->G, 17->Func
    *  2->Key1, 3->Key4, 4->7, 5->cancel, 10->Key2, 11->5
    *  12->8 13->0 18->Key3 19->6 20->9
    *  21->OK 29->Shift
    * */

    var mListNumbers = mutableListOf<Byte>()
    /**
     * Number of digits the device currently expects; zero or less means direct mode, where each
     * key press goes straight to the device.
     */
    var mStringCount: Int = 0

    /**
     * The observers use the fragment itself as lifecycle owner, and the click listeners need the
     * view, so this setup runs only once the view exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        serialPortViewModel.apply {
            mTicketUsbSerialDeviceLiveData.observe(this@KeyPadFragment, Observer { device ->
                usbSerialDevice = device
            })

            // A positive count starts a fresh entry, and resetValues must run before the new count
            // is stored because it also zeroes mStringCount. Zero or negative counts are ignored
            // and leave any entry in progress untouched.
            mTicketUsbSerialDeviceNumbersLiveData.observe(
                this@KeyPadFragment,
                Observer { newCount ->
                    if (newCount > 0) {
                        resetValues()
                        mStringCount = newCount
                        linearShowHint.visibility = View.VISIBLE
                        tv_HintText.text = "請輸入 $mStringCount 個數字 : "
                    }
                })
        }
        setOnClickListener()
        tv_res.movementMethod = ScrollingMovementMethod()
    }

    override fun getLayoutId(): Int = R.layout.keypad_dialog

    override fun setTime(time: String) {
    }

    /**
     * Returns to direct mode and empties the display; it does not hide linearShowHint, so callers
     * hide that themselves.
     */
    private fun resetValues() {
        mListNumbers.clear()
        mStringCount = 0
        tv_PressNum.text = ""
    }

    fun setOnClickListener() {
        tv_0.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Num0)
        }

        tv_1.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Num1)
        }

        tv_2.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Num2)
        }

        tv_3.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Num3)
        }

        tv_4.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Num4)
        }

        tv_5.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Num5)
        }

        tv_6.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Num6)
        }

        tv_7.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Num7)
        }

        tv_8.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Num8)
        }

        tv_9.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Num9)
        }

        tv_online.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_OnLine)
        }

        tv_offline.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_OffLine)
        }

        tv_function.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Function)
        }

        tv_plus.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Plus)
        }

        tv_minus.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Minus)
        }

        tv_rtn.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Rtn)
        }

        tv_group.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Group)
        }

        tv_Shift.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Shift)
        }

        tv_OK.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Ok)
        }

        tv_cancel.setOnClickListener {
            keyPressed(SerialPortHelper.KEY_CODE_Cancel)
        }
    }


    /**
     * Routes a key code by mode: with no pending count it is sent immediately, otherwise it edits
     * or completes the digit buffer.
     */
    private fun keyPressed(keyCode: Byte) {
        if (mStringCount <= 0) {
            sendCmdToDevice(keyCode)
        } else {
            when (keyCode) {
                // online, offline, +, -, R.T.N, G, Func are ignored while entering digits
                SerialPortHelper.KEY_CODE_OnLine,
                SerialPortHelper.KEY_CODE_OffLine,
                SerialPortHelper.KEY_CODE_Plus,
                SerialPortHelper.KEY_CODE_Minus,
                SerialPortHelper.KEY_CODE_Rtn,
                SerialPortHelper.KEY_CODE_Group,
                SerialPortHelper.KEY_CODE_Function -> {
                    // do nothing
                }

                // OK sends whatever has been entered, padded to mStringCount; the send must come
                // before resetValues, which zeroes the count that sizes the array.
                SerialPortHelper.KEY_CODE_Ok -> {
                    startSendByteArrayToDevice()
                    resetValues()
                    linearShowHint.visibility = View.INVISIBLE
                }

                // Cancel discards the buffer without sending it, tells the device to clear with
                // KEY_CODE_CLEAR, then returns to direct mode.
                SerialPortHelper.KEY_CODE_Cancel -> {
                    sendCmdToDevice(SerialPortHelper.KEY_CODE_CLEAR)
                    resetValues()
                    linearShowHint.visibility = View.INVISIBLE
                }

                // Shift erases the digits typed so far but keeps the expected count and the hint,
                // so entry starts over.
                SerialPortHelper.KEY_CODE_Shift -> {
                    mListNumbers.clear()
                    showNumberString(SerialPortHelper.KEY_CODE_Shift)
                }


                else -> {
                    // Any code not matched above, which among the wired buttons means the ten
                    // digit keys, is buffered. For example, with mStringCount 3 the third digit
                    // makes the size equal 3, so the three bytes are sent and the entry ends.
                    mListNumbers.add(keyCode)
                    if (mListNumbers.size == mStringCount) {
                        startSendByteArrayToDevice()
                        resetValues()
                        linearShowHint.visibility = View.INVISIBLE
                    }
                    // This also runs after a completed send; resetValues has just emptied
                    // tv_PressNum, so it then shows only the last digit.
                    showNumberString(keyCode)
                }
            }
        }
    }

    /**
     * Shift empties the digit display; any other code is passed on to showNumber.
     */
    private fun showNumberString(keyCode: Byte) {

        if (keyCode == SerialPortHelper.KEY_CODE_Shift) {
            tv_PressNum.text = ""
        } else {
            showNumber(keyCode)
        }
    }

    /**
     * Converts a digit key code to its character and appends it; codes that are not digits add
     * nothing.
     */
    private fun showNumber(showNum: Byte) {
        when (showNum) {
            SerialPortHelper.KEY_CODE_Num1 -> tv_PressNum.append("1")
            SerialPortHelper.KEY_CODE_Num4 -> tv_PressNum.append("4")
            SerialPortHelper.KEY_CODE_Num7 -> tv_PressNum.append("7")
            SerialPortHelper.KEY_CODE_Num2 -> tv_PressNum.append("2")
            SerialPortHelper.KEY_CODE_Num5 -> tv_PressNum.append("5")
            SerialPortHelper.KEY_CODE_Num8 -> tv_PressNum.append("8")
            SerialPortHelper.KEY_CODE_Num0 -> tv_PressNum.append("0")
            SerialPortHelper.KEY_CODE_Num3 -> tv_PressNum.append("3")
            SerialPortHelper.KEY_CODE_Num6 -> tv_PressNum.append("6")
            SerialPortHelper.KEY_CODE_Num9 -> tv_PressNum.append("9")
        }
    }

    /**
     * Builds an array exactly mStringCount long from the buffered codes, padding missing positions
     * with 88. For example, a count of 4 with Num1 and Num2 entered gives [Num1, Num2, 88, 88],
     * and OK with nothing entered gives four 88s.
     */
    private fun startSendByteArrayToDevice() {
        // mListNumbers never exceeds mStringCount here, since keyPressed sends and resets as soon
        // as the sizes match, so the copy below stays in bounds.
        val keyCodes = ByteArray(mStringCount)

        // mListNumbers轉為陣列
        mListNumbers.forEachIndexed { index, byte ->
            keyCodes[index] = byte
        }

        // 若mListNumbers小於mStringCount時以88補滿
        if (mStringCount > mListNumbers.size)
            // The end index is exclusive, so positions from mListNumbers.size through mStringCount
            // - 1 are filled.
            keyCodes.fill(
                88.toByte(),
                mListNumbers.size,
                mStringCount
            ) // (Filled values, target start index, target end index)

        sendCmdToDevice(keyCodes)
    }

    /**
     * Sends one key-code byte; the observer's callbacks ignore the result and any error, and only
     * the subscription is kept by adding it to mCompositeDisposable.
     */
    private fun sendCmdToDevice(value: Byte) {
        usbSerialDevice?.run {
            serialPortViewModel.sendCmdToDevice(this, value,
                object : io.reactivex.Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {
                        mCompositeDisposable.add(d)
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onNext(value: Boolean) {
                    }
                })
        }
    }

    /**
     * Works like the single-byte overload, but for the whole digit array built by
     * startSendByteArrayToDevice.
     */
    private fun sendCmdToDevice(value: ByteArray) {
        usbSerialDevice?.run {
            serialPortViewModel.sendCmdToDevice(this, value,
                object : io.reactivex.Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {
                        mCompositeDisposable.add(d)
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onNext(value: Boolean) {
                    }
                })
        }
    }

}
