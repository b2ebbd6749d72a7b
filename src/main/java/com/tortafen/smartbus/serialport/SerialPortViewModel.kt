/*
 * Sends fixed sequences of command bytes to a USB serial device, and holds public LiveData fields
 * for data read from several in-vehicle devices. Each execute method chains writes with flatMap,
 * usually sleeping DELAY_TIME_ before a write. It subscribes on the io scheduler and hands the
 * Boolean write results to the caller's Observer on the Android main thread. Route and driver
 * changes send a number converted by SerialPortHelper partway through the sequence. They choose a
 * later byte from a success flag that each change method resets to true before it starts. The
 * methods in this class post to none of the LiveData fields.
 */
package com.tortafen.smartbus.serialport

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.felhr.usbserial.UsbSerialDevice
import com.tortafen.smartbus.bluetooth.TpmsInfo
import com.tortafen.smartbus.common.SingleLiveEvent
import com.tortafen.smartbus.data.AlcoholMeasure
import com.tortafen.smartbus.data.AlcoholockEventInfo
import com.tortafen.smartbus.data.dataModels.FlowOfPeopleInfo
import com.tortafen.smartbus.data.FormosaPowerBatteryInfo
import com.tortafen.smartbus.data.TPMSState
import com.tortafen.smartbus.data.TPMSThreshold
import com.tortafen.smartbus.data.model.Mdas9Model
import com.tortafen.smartbus.serialport.devices.SerialPortHelper

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SerialPortViewModel : ViewModel() {
    private val TAG = SerialPortViewModel::class.java.simpleName

    /**
     * These holders are public and are only declared here, so whatever posts to them lives outside
     * this class; observers must not expect the methods below to fill them.
     */
    val mStringFormTicketDeviceLiveData: SingleLiveEvent<String> = SingleLiveEvent()
    val mKeycodeLiveData: SingleLiveEvent<Int> = SingleLiveEvent()
    val mSocketConnectedLiveData: SingleLiveEvent<Boolean> = SingleLiveEvent()
    /**
     * Holds a UsbSerialDevice, the same handle type that the execute methods below take as the
     * target of their writes.
     */
    val mTicketUsbSerialDeviceLiveData: MutableLiveData<UsbSerialDevice> = MutableLiveData()
    val mTicketUsbSerialDeviceNumbersLiveData: SingleLiveEvent<Int> = SingleLiveEvent()
    val mRouteUsbSerialDeviceLiveData: MutableLiveData<UsbSerialDevice> = MutableLiveData()


    val mTPMSSerialDeviceLiveData: MutableLiveData<UsbSerialDevice> = MutableLiveData()
    val mTPMSThresholdListFormTPMSSerialDeviceLiveData: MutableLiveData<List<TPMSThreshold>> = MutableLiveData()
    val mTPMSStateListFormTPMSSerialDeviceLiveData: MutableLiveData<List<TPMSState>> = MutableLiveData()

    val mMovonDriverName: MutableLiveData<String> = MutableLiveData()
    val mDMSStateLiveData: MutableLiveData<Pair<String, DmsEventTypeManager.DmsEvent>> = MutableLiveData()

    // TPMS
    val mTpmsInfosLiveData: MutableLiveData<ArrayList<TpmsInfo>> = MutableLiveData()
    val mTpmsCountLiveData: MutableLiveData<ArrayList<TpmsInfo>> = MutableLiveData()
    val mTpmsCarPlateLiveData: MutableLiveData<String> = MutableLiveData()
    val mTpmsCarAlertLiveData: MutableLiveData<String> = MutableLiveData()
    val mTpmsLogLiveData: SingleLiveEvent<String> = SingleLiveEvent()


    val mIsCanGetData: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val mGetCanSpeed: SingleLiveEvent<String> = SingleLiveEvent()
    val mIsOBD2GetData: SingleLiveEvent<Boolean> = SingleLiveEvent()

    //EasyError
    val mIsEEasyGetData: SingleLiveEvent<Boolean> = SingleLiveEvent()

    //MDAS9
    val mMdas9LogLiveData: SingleLiveEvent<String> = SingleLiveEvent()
    val mADASStateLiveData: MutableLiveData<Pair<String, AdasEventTypeManager.AdasEvent>> = MutableLiveData()

    val mMdas9LeftAlertLiveData: MutableLiveData<Pair<String, String>> = MutableLiveData()
    val mMdas9RightAlertLiveData: MutableLiveData<Pair<String, String>> = MutableLiveData()
    val mMdasModelLiveData: MutableLiveData<Mdas9Model> = MutableLiveData()

    val mFormosaPowerBatteryLiveData: MutableLiveData<FormosaPowerBatteryInfo> = MutableLiveData()

    // Alcohol
    val mAlcoholUsbSerialDeviceLiveData: MutableLiveData<AlcoholMeasure> = MutableLiveData()
    val mAlcoholLockEventLiveData: MutableLiveData<AlcoholockEventInfo> = MutableLiveData()

    // FlowOfPeople
    val mFlowOfPeopleLiveData: MutableLiveData<FlowOfPeopleInfo> = MutableLiveData()

    val bOfflineLiveData: SingleLiveEvent<Boolean> = SingleLiveEvent()

    /**
     * Each change method sets its flag to true before building its chain, and reads it again in a
     * later step, so a value written in between picks the branch.
     */
    var bChangeDriverSuccess: Boolean = true
    var bChangeRouteSuccess: Boolean = true

    /**
     * Every pause below sleeps this many milliseconds, so the six-pause route change takes at
     * least 9000 ms.
     */
    private var DELAY_TIME_: Long =1500 // Delay between commands written to the device.


    /**
     * A single write of 21 with no pause; the observer receives that write's results on the main
     * thread.
     */
    fun executeOfflineDoneTask(usbSerialDevice: UsbSerialDevice,observer: Observer<Boolean>){
        val writes = SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(21))
            writes
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    fun executeOfflineTask(usbSerialDevice: UsbSerialDevice, observer: Observer<Boolean>){
        // 9,21,21
        val writes = SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(9))
            .flatMap {
                // The pause runs on whatever thread delivered the first write's result. flatMap
                // runs this block once for each item that write emits, so a write that emits twice
                // would repeat the rest of the sequence.
                Thread.sleep(DELAY_TIME_)
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(21))
            }
            .flatMap {
                // No pause here, so the second 21 goes out as soon as the first write's result
                // arrives.
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(21))
            }
        // If any write errors, the later steps are skipped and the observer gets onError.
        // Otherwise it sees only the results of the final write, not those of the earlier ones.
        writes
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    /**
     * Writes 1, waits DELAY_TIME_, then writes 21; the observer only sees the results of the 21
     * write.
     */
    fun executeOnlineTask(usbSerialDevice: UsbSerialDevice, observer: Observer<Boolean>){
            val writes = SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(1))
                .flatMap {
                    Thread.sleep(DELAY_TIME_)

                    SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(21))
                }
        writes
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }


    /**
     * Sequence: pause, 1, pause, 5, pause, 5. With three pauses, the last write starts at least
     * 4500 ms after subscription.
     */
    fun executeGetInitValue(usbSerialDevice: UsbSerialDevice, observer: Observer<Boolean>){

        // The first pause runs on the io scheduler with the writes, so the caller is not blocked.
        val writes = Observable.defer {
                Thread.sleep(DELAY_TIME_)
                // Because of defer, this first write is only built when the chain is subscribed,
                // which is on the io scheduler.
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(1))
            }
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(5))
            }
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(5))
            }


        writes
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)

    }


    /**
     * Byte order: 1, 5, 2, the route bytes, 21, then 21 or 85, then 5, with a pause before every
     * write after the first.
     */
    fun executeChangeRoute(routeNumber: String,usbSerialDevice: UsbSerialDevice,observer: Observer<Boolean>){

        // Without this reset, a false left over from an earlier run would make the second branch
        // below send 85.
        bChangeRouteSuccess = true

        val writes = SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(1))
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(5))
            }
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(2))
            }
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                // The route string is converted with argument 4 into one byte array, which goes
                // out as a single write.
                val sendByteArray: ByteArray = SerialPortHelper.getInstance().getSendByteArray(
                    routeNumber, 4
                )
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice, sendByteArray)
            }
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                if(bChangeRouteSuccess) {
                    SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(21))
                } else {
                    SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(21))
                }
            }
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                // The flag is read here after five pauses, about 7500 ms in: true sends 21 and
                // false sends 85.
                if(bChangeRouteSuccess) {
                    SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(21))
                } else {
                    SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(85))
                }
            }
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                // The closing 5 is sent whatever the flag held.
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(5))
            }

        writes
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)

    }

    /**
     * Byte order: 1, 5, 10, the driver bytes, 21 or 85, then 5. Each step logs a tag, so a stalled
     * chain can be traced in logcat.
     */
    fun executeChangeDriver(driverNumber: String, usbSerialDevice: UsbSerialDevice, observer: Observer<Boolean>){

        bChangeDriverSuccess = true

        val writes = SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(1))
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                Log.d(TAG, "cancel")
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(5))
            }
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                Log.d(TAG, "num2")
                SerialPortManager().writeToUsbSerialDevice(
                    usbSerialDevice, byteArrayOf(
                        10
                    )
                )
            }
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                Log.d(TAG, "driverNumber: $driverNumber")
                val sendByteArray: ByteArray = SerialPortHelper.getInstance().getSendByteArray(
                    driverNumber, 6
                )
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice, sendByteArray)
            }
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                // Read after four pauses, roughly 6000 ms into the chain: true sends 21 and false
                // sends 85.
                if(bChangeDriverSuccess) {
                    Log.d(TAG, "ok")
                    SerialPortManager().writeToUsbSerialDevice(usbSerialDevice, byteArrayOf(21))
                } else {
                    Log.d(TAG, "clear")
                    SerialPortManager().writeToUsbSerialDevice(usbSerialDevice, byteArrayOf(85))
                }
            }
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                Log.d(TAG, "cancel")
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice, byteArrayOf(5))
            }

        writes
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)

    }

    /**
     * Follows executeChangeDriver's sequence, but adds a pause before the first write and appends
     * 1 and 21 after the closing 5. Eight pauses make at least 12000 ms.
     */
    fun executeChangeDriverThanOnLine(driverNumber: String, usbSerialDevice: UsbSerialDevice, observer: Observer<Boolean>){

        bChangeDriverSuccess = true

        // All eight pauses run inside the chain, on the io scheduler, so the caller is not blocked.
        val writes = Observable.defer {
                Thread.sleep(DELAY_TIME_)
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(1))
            }
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(5))
            }
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,byteArrayOf(10))
            }
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                val sendByteArray: ByteArray = SerialPortHelper.getInstance().getSendByteArray(
                    driverNumber, 6
                )
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice, sendByteArray)
            }
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                // As in executeChangeDriver, the flag is read only when this step runs; true sends
                // 21 and false sends 85.
                if(bChangeDriverSuccess) {
                    SerialPortManager().writeToUsbSerialDevice(usbSerialDevice, byteArrayOf(21))
                } else {
                    SerialPortManager().writeToUsbSerialDevice(usbSerialDevice, byteArrayOf(85))
                }
            }
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice, byteArrayOf(5))
            }
            .flatMap {
                // These last two writes repeat executeOnlineTask's bytes, 1 then 21, with a pause
                // before each.
                Thread.sleep(DELAY_TIME_)
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice, byteArrayOf(1))
            }
            .flatMap {
                Thread.sleep(DELAY_TIME_)
                SerialPortManager().writeToUsbSerialDevice(usbSerialDevice, byteArrayOf(21))
            }


        writes
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)

    }

    /**
     * Wraps the single key code in a one-element array and uses the array overload.
     */
    fun sendCmdToDevice(usbSerialDevice: UsbSerialDevice, keyCode: Byte, observer: Observer<Boolean>){
        sendCmdToDevice(usbSerialDevice, byteArrayOf(keyCode), observer)
    }

    fun sendCmdToDevice(usbSerialDevice: UsbSerialDevice, keyCodeArray: ByteArray, observer: Observer<Boolean>){
        // Pauses DELAY_TIME_ before the write on the one single-scheduler thread, so the caller is
        // not blocked and key presses still go out in order, DELAY_TIME_ apart.
        val writes = Observable.defer {
            Thread.sleep(DELAY_TIME_)
            SerialPortManager().writeToUsbSerialDevice(usbSerialDevice,keyCodeArray)
        }

        // Schedulers.single() is one thread shared by the whole process, so each pause also holds
        // back other work queued on it. Five quick calls finish about 7500 ms after the first.
        writes
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }


}
