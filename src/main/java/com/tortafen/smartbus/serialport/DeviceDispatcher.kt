/*
 * Keeps the pairing between USB serial adapters and the bus devices attached through them, and
 * opens and routes each connection. init loads the per-chip mappings from SettingsManager into
 * four index-keyed maps. It then scans the USB device list and builds one SerialPortEntity per
 * interface, pairing the nth port of a chip type with the nth stored mapping. connectSerialDevice
 * opens an entity asynchronously, hands the UsbSerialDevice to the matching device handler and
 * records it by path. reOpenSerialDevice reassigns a port by rewriting its entity and stored
 * mapping, closing the old connection and connecting again; setViewModel must run before any
 * connection reaches its handler.
 */
package com.tortafen.smartbus.serialport

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.util.Log
import com.felhr.usbserial.UsbSerialDevice
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.data.SerialPortEntity
import com.tortafen.smartbus.serialport.devices.FlowOfPeopleCamera
import com.tortafen.smartbus.serialport.devices.SerialPortHelper
import com.tortafen.smartbus.serialport.devices.RouteLiHow
import com.tortafen.smartbus.serialport.devices.RouteYJ
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Device names used as keys in the settings table, in the stored per-chip mappings and in the
 * dispatch inside connectSerialDevice.
 */
const val ROUTE_LIHOW = "route_lihow"
const val ROUTE_YJ = "route_yj"
const val FLOW_OF_PEOPLE_CAMERA = "flow_of_people_camera"

object DeviceDispatcher {
    val TAG: String = this::class.java.simpleName
    val SUPPORT_DEVICES = arrayListOf(ROUTE_LIHOW, FLOW_OF_PEOPLE_CAMERA, ROUTE_YJ)
    /**
     * Line parameters per device as "baud,data bits,stop bits,parity". The four fields are parsed
     * with toInt in that order, so ROUTE_YJ opens at 38400 baud, 8 data bits, 1 stop bit and
     * parity 0.
     */
    private val SUPPORT_DEVICE_SETTING = hashMapOf(ROUTE_LIHOW to "9600,8,1,0",
            FLOW_OF_PEOPLE_CAMERA to "9600,8,1,0",
            ROUTE_YJ to "38400,8,1,0")

    /**
     * Rebuilt from scratch on every init scan. reOpenSerialDevice replaces entries in it and
     * dereferences it with !!, so it must run after init.
     */
    var mSerialPortEntities: ArrayList<SerialPortEntity>? = null


    /**
     * Per-chip cursors used by getMappingDevice during one scan. Each is reset to zero before a
     * scan, so the first port of a chip type reads mapping index 0 again.
     */
    var ftdiCount: Int = 0
    var cp210xCount: Int = 0
    var pl2303Count: Int = 0
    var ch340Count: Int = 0

    private lateinit var mSerialPortViewModel: SerialPortViewModel
    private var mGlobalViewModel: GlobalViewModel? = null
    /**
     * Open connections keyed by USB device path. An entry is added only when a connection
     * succeeds, and the close and lookup methods read it.
     */
    private val mUsbSerialDevices = HashMap<String, UsbSerialDevice>()
    fun getSerialPortEntity(): ArrayList<SerialPortEntity>? {
        return mSerialPortEntities
    }

    /**
     * Stored mappings per chip type, keyed by port order: key i holds the device name assigned to
     * the i-th port of that chip type found in a scan.
     */
    val mDeviceFTDI = HashMap<Int,MappingDevice>()
    val mDevicePL2303 = HashMap<Int,MappingDevice>()
    val mDeviceCP210x = HashMap<Int,MappingDevice>()
    val mDeviceCH340 = HashMap<Int,MappingDevice>()


    /**
     * Mappings must be loaded before the scan, because the scan reads them through
     * getMappingDevice.
     */
    fun init(context:Context){
        initDeviceSetting(context)
        initSerialPortEntices(context)
    }

    fun setViewModel(globalViewModel: GlobalViewModel,serialPortViewModel: SerialPortViewModel){
        mGlobalViewModel = globalViewModel
        mSerialPortViewModel = serialPortViewModel
    }

    private fun initDeviceSetting(context: Context){
        mDeviceFTDI.clear()
        mDevicePL2303.clear()
        mDeviceCP210x.clear()
        mDeviceCH340.clear()

        val settingFTDI = SettingsManager.getFTDI(context)
        val settingCP210x = SettingsManager.getCP210x(context)
        val settingPL2303 = SettingsManager.getPL2303(context)
        val settingCH340 = SettingsManager.getCH340(context)

        // defaults are applied only when no chip has a stored mapping
        var ignore = false
        // A stored value is a ';'-separated list of device names in port order. For example,
        // "route_lihow;route_yj" gives key 0 to route_lihow and key 1 to route_yj.
        if(settingFTDI == ""){
            ignore = true
        }else{
            val array = settingFTDI.split(";")
            for((i, value) in array.withIndex()){
                mDeviceFTDI[i] = MappingDevice("",value)
            }
        }
        if(settingCP210x != ""){
            ignore = false
            val array = settingCP210x.split(";")
            for((i, value) in array.withIndex()){
                mDeviceCP210x[i] = MappingDevice("",value)
            }
        }
        if(settingPL2303 != ""){
            ignore = false
            val array = settingPL2303.split(";")
            for((i, value) in array.withIndex()){
                mDevicePL2303[i] = MappingDevice("",value)
            }
        }
        if(settingCH340 != ""){
            ignore = false
            val array = settingCH340.split(";")
            for((i, value) in array.withIndex()){
                mDeviceCH340[i] = MappingDevice("",value)
            }
        }
        // Example: when all four settings are empty, ignore stays true, so the first PL2303 port
        // becomes ROUTE_LIHOW and the first FTDI port becomes FLOW_OF_PEOPLE_CAMERA.
        if(ignore){
            mDevicePL2303[0] = MappingDevice("",ROUTE_LIHOW)
            mDeviceFTDI[0] = MappingDevice("",FLOW_OF_PEOPLE_CAMERA)
        }
    }

    /**
     * Closing open connections and zeroing the cursors first keeps ports from being matched
     * against indices left over from an earlier scan.
     */
    private fun initSerialPortEntices(context: Context){
        closeAllConnectionAndResetParams()
        mSerialPortEntities = ArrayList()
        val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val deviceMap = manager.deviceList//所有连接进来的device
        val size = deviceMap?.keys?.size ?: 0
        DebugHelper.debugLog(TAG,"usb device count: $size")
        deviceMap?.keys?.forEach {key ->
            val device = deviceMap[key]
            // Devices reporting the excluded manufacturer name are skipped even when the serial
            // library supports them.
            if (device != null && UsbSerialDevice.isSupported(device) && !device.getManufacturerName().equals("Realtek")) {
                val interfaceCount = device.getInterfaceCount()
                // getMappingDevice runs once per interface, so a two-interface adapter consumes
                // two consecutive mapping indices of its chip type.
                for (interfacePort in 0 until interfaceCount) {
                    val driverName = SerialPortManager.getDriverName(device)
                    val assignedDevice = getMappingDevice(driverName)
                    DebugHelper.debugLog(TAG,"driverName: $driverName / mapp: ${assignedDevice?.deviceName}")
                    if(assignedDevice != null) {
                        val deviceSetting = getDeviceSetting(assignedDevice.deviceName)
                        // A mapped name missing from SUPPORT_DEVICE_SETTING still gets an entity,
                        // using 9600,8,1,0 defaults.
                        if (deviceSetting != null) {
                            val settings = deviceSetting.split(",")
                            addSerialPortEntity(assignedDevice.deviceName,
                                    settings.get(0).toInt(),
                                    settings.get(1).toInt(),
                                    settings.get(2).toInt(),
                                    settings.get(3).toInt(), device, interfacePort)
                        } else
                            addSerialPortEntity("UnKnowDevice   ", 9600, 8, 1, 0, device, interfacePort)
                        // Recording the path lets reStoreNewSetting find this mapping again when
                        // the port is reassigned.
                        assignedDevice.devicePath = device.deviceName
                    }else{
                        // Ports beyond the stored mappings are still listed, under the name
                        // NoSelect, so they can be assigned later.
                        addSerialPortEntity("NoSelect",9600,8,1,0, device, interfacePort)
                    }
                }
            }
        }
    }
    private fun closeAllConnectionAndResetParams(){
        DebugHelper.debugLog(TAG,"resetparams mUsbSerialDevices size : ${mUsbSerialDevices.size}")
        ftdiCount = 0
        cp210xCount = 0
        pl2303Count = 0
        ch340Count = 0
        for(item in mUsbSerialDevices.entries){
            item.value.close()
        }
        mUsbSerialDevices.clear()
    }
    /**
     * Returns the mapping at the chip's current cursor and then advances it; an unknown chip name
     * returns null and leaves every cursor unchanged. Example: the second FTDI port reads
     * mDeviceFTDI[1], which is null if only one FTDI mapping is stored.
     */
    private fun getMappingDevice(serialChip: String): MappingDevice? {
        return when(serialChip){
            "FTDI" ->{mDeviceFTDI[ftdiCount++]}
            "CP210x" ->{ mDeviceCP210x[cp210xCount++]}
            "PL2303" ->{mDevicePL2303[pl2303Count++]}
            "CH34x" ->{mDeviceCH340[ch340Count++]}
            else -> null

        }
    }
    private fun addSerialPortEntity(assignedDeviceName: String, baudRate: Int,dataBit: Int,
                                    stopBit: Int, parityBit:Int, usbDevice: UsbDevice, interfacePort: Int){
        val entity = SerialPortEntity(assignedDeviceName, usbDevice, interfacePort, baudRate, dataBit, stopBit, parityBit)
        DebugHelper.debugLog(TAG,"d: ${entity.assignedDeviceName} / ${entity.usbDevice.deviceName}")
        mSerialPortEntities?.add(entity)
    }
    private fun addUsbSerialDevices(devicePath: String,usbSerialDevice: UsbSerialDevice){
        mUsbSerialDevices[devicePath] = usbSerialDevice
    }

    private fun getDeviceSetting(deviceName: String):String?{
        return SUPPORT_DEVICE_SETTING[deviceName]
    }

    /**
     * getValue throws NoSuchElementException when no connection is open for the path, which
     * becomes a false result. The old device's handler is cleared so it no longer holds the closed
     * connection.
     */
    private fun serialDeviceClose(devicePath: String, oldDeviceName: String):Boolean{
        try {
            mUsbSerialDevices.getValue(devicePath).close()
            mUsbSerialDevices.remove(devicePath)
            when(oldDeviceName){
                ROUTE_LIHOW -> RouteLiHow.setUsbSerialDevice(null)
                ROUTE_YJ -> RouteYJ.setUsbSerialDevice(null)
                FLOW_OF_PEOPLE_CAMERA -> FlowOfPeopleCamera.setUsbSerialDevice(null)
            }
            return true
        } catch (e: NoSuchElementException) {
            DebugHelper.debugLog(TAG,"no correspond device to close")
            return false
        }
    }

    /**
     * Updates the mapping for one port and saves that chip type's whole list back to settings. The
     * mapping whose devicePath equals the port is replaced; otherwise a new key equal to the
     * current size is added. Example: with {0: route_lihow}, no path match and route_yj, key 1 is
     * added and "route_lihow;route_yj" is stored, the substring dropping the trailing separator.
     * Unknown chip names change nothing.
     */
    private fun reStoreNewSetting(serialChip: String, devicePath:String,assignedDevice:String){
        val curMappingDevices: HashMap<Int,MappingDevice>? = when(serialChip){
            "PL2303" ->{mDevicePL2303 }
            "FTDI" ->{ mDeviceFTDI}
            "CH34x" ->{mDeviceCH340 }
            "CP210x" ->{mDeviceCP210x }
            else-> null
        }
        if(curMappingDevices != null){
            var index = -1
            for(existsMappingDevice in curMappingDevices){
                if(existsMappingDevice.value.devicePath == devicePath){
                    index = existsMappingDevice.key
                }
            }
            if(index <0){
                index = curMappingDevices.size
            }
            curMappingDevices[index] = MappingDevice(devicePath,assignedDevice)

            val size = curMappingDevices.size
            var newSettings=""
            for(i in 0 until size){
                newSettings += "${curMappingDevices[i]?.deviceName};"
            }
            newSettings = newSettings.substring(0,newSettings.length -1)
            when(serialChip){
                "PL2303" ->{SettingsManager.setPL2303(MyApplication.appContext,newSettings) }
                "FTDI" ->{ SettingsManager.setFTDI(MyApplication.appContext,newSettings)}
                "CH34x" ->{SettingsManager.setCH340(MyApplication.appContext,newSettings) }
                "CP210x" ->{SettingsManager.setCP210x(MyApplication.appContext,newSettings) }
            }
            return
        }
    }

    /**
     * Returns an empty string when the path has no open connection.
     */
    fun getAssignedDevice(devicePath: String): String {
        return if(mUsbSerialDevices.containsKey(devicePath)){
            val usbSerialDevice = mUsbSerialDevices[devicePath]!!
            usbSerialDevice.assignedDevice
        }else {
            ""
        }
    }
    fun getIsAssignedDeviceCorrect(devicePath: String): Boolean {
        return if(mUsbSerialDevices.containsKey(devicePath)){
            val usbSerialDevice = mUsbSerialDevices[devicePath]!!
            usbSerialDevice.isCorrectDevice
        } else {
            false
        }
    }



    /**
     * Reassigns the port at devicePath to a new device name. The entity is replaced with one
     * carrying the new name's line settings; a name with no settings only removes it. The break
     * right after the removal stops the loop from iterating a list it has just changed.
     */
    fun reOpenSerialDevice(newAssignedDeviceName: String, devicePath: String){
        var oldDeviceSerialPort: SerialPortEntity? = null
        var newSerialPort: SerialPortEntity? = null
        for (serialPortEntity in mSerialPortEntities!!) {
            if(devicePath == serialPortEntity.usbDevice.deviceName){
                mSerialPortEntities!!.remove(serialPortEntity)
                val deviceSetting = getDeviceSetting(newAssignedDeviceName)
                if(deviceSetting != null) {
                    val settings = deviceSetting.split(",")
                    newSerialPort = SerialPortEntity(newAssignedDeviceName, serialPortEntity.usbDevice, serialPortEntity.interfacePort,
                            settings[0].toInt(),
                            settings[1].toInt(),
                            settings[2].toInt(),
                            settings[3].toInt())
                    mSerialPortEntities!!.add(newSerialPort)
                }
                DebugHelper.debugLog(TAG,"get oldEntry path:${serialPortEntity.usbDevice.deviceName} device: ${serialPortEntity.assignedDeviceName}")
                oldDeviceSerialPort = serialPortEntity
                break
            }
        }
        var oldDeviceName: String = ""
        // The old name is captured here so that serialDeviceClose can detach the right handler.
        if(oldDeviceSerialPort != null){
            val driverName = SerialPortManager.getDriverName(oldDeviceSerialPort.usbDevice)
            oldDeviceName = oldDeviceSerialPort.assignedDeviceName
            reStoreNewSetting(driverName,devicePath,newAssignedDeviceName)
        }
        val closeSuccess = serialDeviceClose(devicePath, oldDeviceName)
        // A new connection is made only if an old one was open and has been closed, and the new
        // name has known settings.
        if(closeSuccess && newSerialPort !=null) {
            connectSerialDevice(newSerialPort)
        }
    }


    /**
     * Opens the port on the IO scheduler and delivers the connection on the main thread, where it
     * is routed by assigned name. mSerialPortViewModel is lateinit, so setViewModel must have run
     * before onNext.
     */
    @SuppressLint("CheckResult")
    fun connectSerialDevice(serialPortEntity: SerialPortEntity){
        val manager = SerialPortManager()
        manager.getUsbSerialDeviceConnect(MyApplication.appContext, serialPortEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<UsbSerialDevice> {
            override fun onSubscribe(d: Disposable) {
            }
            override fun onNext(usbSerialDevice: UsbSerialDevice) {
                val assignedDevice = serialPortEntity.assignedDeviceName
                when(assignedDevice){
                    FLOW_OF_PEOPLE_CAMERA ->{
                        FlowOfPeopleCamera.setSerialPortViewModel(mSerialPortViewModel)
                        FlowOfPeopleCamera.setUsbSerialDevice(usbSerialDevice)
                        usbSerialDevice.read{ serialData -> FlowOfPeopleCamera.prepareSerialData(serialData) }
                        // The read callback is registered before the count request is sent, so
                        // replies go to prepareSerialData.
                        FlowOfPeopleCamera.sendCMDtoDevice(FlowOfPeopleCamera.CMD_CURRENT_COUNT,0,null)
                    }
                    ROUTE_YJ ->{
                        DebugHelper.debugLog(TAG, " add ROUTE_YJ")
                        RouteYJ.setUsbSerialDevice(usbSerialDevice)
                    }
                    ROUTE_LIHOW ->{
                        DebugHelper.debugLog(TAG, " add ROUTE_LIHOW")
                        RouteLiHow.setUsbSerialDevice(usbSerialDevice)
                        // The LiHow sign is also the Onboard program's route display.
                        mSerialPortViewModel.mRouteUsbSerialDeviceLiveData.postValue(usbSerialDevice)
                    }
                    else->{
                        DebugHelper.debugLog(TAG, "unknown: ${serialPortEntity.assignedDeviceName}")
                        // A port with no known device is the Onboard program's ticket machine.
                        usbSerialDevice.read{ serialData -> SerialPortHelper.getInstance().prepareSerialData(usbSerialDevice, serialData, mSerialPortViewModel) }
                        mSerialPortViewModel.mTicketUsbSerialDeviceLiveData.postValue(usbSerialDevice)
                    }
                }
                // The connection is registered only on success. When opening fails, onError only
                // logs and the path stays absent, so getAssignedDevice returns an empty string and
                // serialDeviceClose returns false.
                addUsbSerialDevices(serialPortEntity.usbDevice.deviceName,usbSerialDevice)
            }
            override fun onError(e: Throwable) {
                Log.d(TAG, e.localizedMessage?:"")
            }
            override fun onComplete() {
            }
        })
    }
}
