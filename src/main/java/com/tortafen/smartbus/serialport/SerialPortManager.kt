/*
 * Wraps USB-serial I/O from the felhr usbserial library in RxJava Observables.
 * getUsbSerialDeviceConnect opens the device described by a SerialPortEntity, applies its line
 * settings and emits it, and the write methods then send bytes through that device. getDriverName
 * reports which vendor ID table recognizes a device. The class keeps no state besides its log tag,
 * and each Observable is cold, so nothing opens or writes until it is subscribed.
 */
package com.tortafen.smartbus.serialport

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.util.Log
import com.felhr.deviceids.CH34xIds
import com.felhr.deviceids.CP210xIds
import com.felhr.deviceids.FTDISioIds
import com.felhr.deviceids.PL2303Ids
import com.felhr.usbserial.CDCSerialDevice
import com.felhr.usbserial.UsbSerialDevice
import com.felhr.usbserial.UsbSerialInterface
import com.tortafen.smartbus.data.SerialPortEntity
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class SerialPortManager {

	private val TAG = javaClass.simpleName


	/**
	 * Same as the three-argument overload with true as the emitted value.
	 */
	fun writeToUsbSerialDevice(usbSerialDevice: UsbSerialDevice, byteArray: ByteArray) : Observable<Boolean> {
		return writeToUsbSerialDevice(usbSerialDevice, byteArray, true)
	}

	/**
	 * The write runs on the subscriber's thread at subscription time, and the caller's bSuccess is
	 * emitted whatever write does.
	 */
	fun writeToUsbSerialDevice(usbSerialDevice: UsbSerialDevice, byteArray: ByteArray, bSuccess:Boolean) : Observable<Boolean> {
		return Observable.create { e ->
			Log.d(TAG, "Write")
			usbSerialDevice.write(byteArray)
			e.onNext(bSuccess)
			e.onComplete()
		}
	}

	fun writeToUsbSerialDevice2(usbSerialDevice: UsbSerialDevice, byteArray: ByteArray){
		usbSerialDevice.write(byteArray)
	}

	/**
	 * The write happens at once, but onNext and onComplete reach the subscriber one second later.
	 */
	fun writeToUsbSerialDeviceWithDelay(usbSerialDevice: UsbSerialDevice, byteArray: ByteArray) : Observable<Boolean> {
		return Observable.create<Boolean> { e ->
			Log.d(TAG, "Write")
			usbSerialDevice.write(byteArray)
			e.onNext(true)
			e.onComplete()
		}.delay(1, TimeUnit.SECONDS)
	}

	/**
	 * Opens the device on subscription and uses interfacePort to pick the interface. The branches
	 * are tried in order: no matching driver, then a successful open, then CDC, then any other
	 * failure. Each failure emits an error whose message is a fixed code. A successful open emits
	 * the configured device and never calls onComplete.
	 */
	fun getUsbSerialDeviceConnect(context: Context, serialPortEntity: SerialPortEntity): Observable<UsbSerialDevice> {
			return Observable.create<UsbSerialDevice> { e ->
				val curDevice = serialPortEntity.usbDevice
				val interfacePort = serialPortEntity.interfacePort
			val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
			val usbSerialDevice = UsbSerialDevice.createUsbSerialDevice(curDevice,usbManager.openDevice(curDevice),interfacePort)

				when {
					usbSerialDevice == null -> e.onError(Throwable("USB_NOT_SUPPORTED"))
					usbSerialDevice.open() -> {
						usbSerialDevice.setBaudRate(serialPortEntity.baudRate)
						usbSerialDevice.setDataBits(serialPortEntity.dataBit)
						usbSerialDevice.setStopBits(serialPortEntity.stopBit)
						usbSerialDevice.setParity(serialPortEntity.parity)
						usbSerialDevice.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF)
						// 要與dispatch device類別name結合
						usbSerialDevice.assignedDevice = serialPortEntity.assignedDeviceName
						// 成功
						e.onNext(usbSerialDevice)
					}
					usbSerialDevice is CDCSerialDevice -> e.onError(Throwable("CDC_DRIVER_NOT_WORKING"))
					else -> e.onError(Throwable("USB_DEVICE_NOT_WORKING"))
				}
			}
		}

	companion object {
		// Name of the serial driver that supports the given device
		fun getDriverName(usbDevice: UsbDevice?): String {
			// A null device makes both IDs 0, and the FTDI check takes the device itself. The
			// first table that matches wins.
			val vendorId = usbDevice?.vendorId ?: 0
			val productId = usbDevice?.productId ?: 0
			return when {
				FTDISioIds.isDeviceSupported(usbDevice) -> "FTDI"
				CP210xIds.isDeviceSupported(vendorId, productId) -> "CP210x"
				PL2303Ids.isDeviceSupported(vendorId, productId) -> "PL2303"
				CH34xIds.isDeviceSupported(vendorId, productId) -> "CH34x"
				else -> "NoSupportedDriver"
			}
		}
	}
}
