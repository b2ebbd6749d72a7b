package com.tortafen.smartbus.serialport;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Bound service that holds the SerialPort list. It asks for USB permission one device at a time
 * and connects every port once the queue is empty.
 */
public class UsbService extends Service {

    public static final String TAG = "UsbService";
    private IBinder binder = new UsbBinder();
    private Context context;

    private UsbManager usbManager;
    private UsbDevice device;

    /** 存放連結後的裝置 */
    private List<SerialPort> mUsbDevicesList = new ArrayList<>();
    /** 存放 Usb接上的裝置狀態 */
    private List<UsbDeviceStatus> mUsbDeviceStatusList = new ArrayList<>();

    /** 接收各串口讀到的資料 */
    private Handler mHandler;
    
    public static final String ACTION_USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    public static final String ACTION_USB_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
   
    public static final String ACTION_USB_READY = "com.tortafen.connectivityservices.USB_READY";
    public static final String ACTION_USB_DISCONNECTED = "com.tortafen.usbservice.USB_DISCONNECTED";
    public static final String ACTION_USB_NOT_SUPPORTED = "com.tortafen.usbservice.USB_NOT_SUPPORTED";
    public static final String ACTION_NO_USB = "com.tortafen.usbservice.NO_USB";
    public static final String ACTION_CDC_DRIVER_NOT_WORKING = "com.tortafen.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING";
    public static final String ACTION_USB_DEVICE_NOT_WORKING = "com.tortafen.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING";

    public static final int MESSAGE_FROM_SERIAL_PORT = 0;
    public static final int CTS_CHANGE = 1;
    public static final int DSR_CHANGE = 2;
    /**
     * Static flag, set in onCreate and cleared in onDestroy of whichever instance ran last.
     */
    public static boolean SERVICE_CONNECTED = false;

    /**
     * Holds at most 100 pending requests. add() throws IllegalStateException when the queue is
     * full.
     */
    private final ArrayBlockingQueue<PendingUsbPermission> queuedPermissions = new ArrayBlockingQueue<>(100);
    private PendingUsbPermission currentPendingPermission;
    /**
     * True while a permission request is outstanding. It keeps startGetAllPortsPromission from
     * starting a second chain in parallel.
     */
    private volatile boolean processingPermission = false;

    public UsbService() {
    }

    @Override
    public void onCreate() {
        this.context = this;
        SERVICE_CONNECTED = true;
        setFilter();
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // 確保裝置不會重複接上就先 clear
        mUsbDevicesList.clear();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service after killing it, so its lifetime follows
        // binding.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in setFilter, which runs in onCreate.
        unregisterReceiver(usbReceiver);
        // The ports go with the service, so their device connections are closed here.
        for(SerialPort tc : mUsbDevicesList) tc.disconnection();
        SERVICE_CONNECTED = false;
    }
    public class UsbBinder extends Binder {
        public UsbService getService() {
            return UsbService.this;
        }
    }
    public List<SerialPort> getUsbDevicesList(){
        // Returns the live list, not a copy. Changes made by callers change the service's ports.
        return mUsbDevicesList;
    }
    /** 新增一個待連線的 SerialPort */
    public void addSerialPort(UsbDevice _device, int _deviceInterface, int _portIndex, int _baudRate, int _dataBit, int _stopBit, int _parity) {
        // The port is only stored here. Nothing connects until permission processing finishes.
        SerialPort tc = new SerialPort(this, _device, _deviceInterface, _portIndex, _baudRate, _dataBit, _stopBit, _parity);
        mUsbDevicesList.add(tc);
    }
    public void startAllPorts(){
        startGetAllPortsPromission();
    }
    public void startGetAllPortsPromission(){
        // Every call rebuilds one status per port, and the next loop queues them. With 2 ports,
        // each call queues 2 requests.
        mUsbDeviceStatusList.clear();
        if(mUsbDevicesList.size() != 0){
            for(SerialPort tc : mUsbDevicesList) {
                mUsbDeviceStatusList.add(new UsbDeviceStatus(tc.getUsbDevice()));
            }
        }
        // 把裝置狀態的權限請求加入 queue
        for (UsbDeviceStatus usbDeviceStatus : mUsbDeviceStatusList) {
            queuedPermissions.add(createUsbPermission(context, usbDeviceStatus));
        }
        // Only starts the chain when idle and something is queued. After that, the receiver pulls
        // each next request once the previous one is answered.
        if(!processingPermission && !queuedPermissions.isEmpty()) {
            launchPermission();
        }
    }
    public void startAllPortsConnection() {
        if(mUsbDevicesList.size() != 0){
            for(SerialPort tc : mUsbDevicesList) {
                // Each port keeps the handler passed here. Later setHandler or removeHandler calls
                // do not reach ports that have already started.
                tc.startConnection(mHandler);
            }
        }
    }
    private void launchPermission() {
        try {
            processingPermission = true;
            // take() waits until an entry exists, so this must be reached only with a non-empty
            // queue.
            currentPendingPermission = queuedPermissions.take();
            usbManager.requestPermission(currentPendingPermission.usbDeviceStatus.usbDevice, currentPendingPermission.pendingIntent);

        } catch (InterruptedException e) {
            e.printStackTrace();
            processingPermission = false;
        }
    }
    // For hook on broadcast receiver
    private PendingUsbPermission createUsbPermission(Context context, UsbDeviceStatus usbDeviceStatus) {
        // Every request uses request code 0 and the same action, so all requests share one
        // PendingIntent. The reply does not say which device it is for, so requests go strictly
        // one at a time.
        // Mutable so the system can add the grant extras; the package makes the intent explicit,
        // which Android 14 requires of a mutable PendingIntent.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
        PendingUsbPermission pendingUsbPermission = new PendingUsbPermission();
        pendingUsbPermission.pendingIntent = permissionIntent;
        pendingUsbPermission.usbDeviceStatus = usbDeviceStatus;
        return pendingUsbPermission;
    }
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到啟動權限 intent
            if (intent.getAction().equals(ACTION_USB_PERMISSION)) {
                // Grant and denial follow the same path: launch the next request, or connect all
                // ports once the queue is empty.
                boolean granted = intent.getExtras().getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED);
                if (granted) // User accepted our USB connection. Try to open the device as a serial port
                {
                    if(queuedPermissions.size()>0) launchPermission(); // process next permission
                    else { // All permission processing has been completed
                        processingPermission = false;
                        startAllPortsConnection();
                    }
                } else // User not accepted our USB connection
                {
                    if(queuedPermissions.size()>0) launchPermission(); // process next permission
                    else {
                        processingPermission = false;
                        startAllPortsConnection();
                    }
                }
            // 當接上裝置
            } else if (intent.getAction().equals(ACTION_USB_ATTACHED)) {

            // 當拔掉裝置
            } else if (intent.getAction().equals(ACTION_USB_DETACHED)) {
                // A detach is passed on as ACTION_USB_DISCONNECTED. Ports stay in mUsbDevicesList.
                context.sendBroadcast(new Intent(ACTION_USB_DISCONNECTED));
            }
        }
    };

    public void write(byte[] data){
        if(mUsbDevicesList.size() != 0){
            for(SerialPort tc : mUsbDevicesList) {
            }
        }
    }
    // 測試 write 到哪個 port 只給該 port 所屬子執行緒的 handler 進行 .write
    public void write(byte[] data, int _portIndex){
        // Sends to every port whose index matches. With duplicate indices each of them gets the
        // data. With no match nothing is sent.
        if(mUsbDevicesList.size() != 0){
            for(SerialPort tc : mUsbDevicesList) {
                // 如果送資料的對象與該port的index相同
                if(tc.getPortIndex() == _portIndex){
                    Log.d("UsbService", "tc.getPortIndex() : " + tc.getPortIndex() + "deviceIndex : " + _portIndex);
                    tc.write(data);
                }
            }
        }
    }
    public void setHandler(Handler mHandler) {
        // Must be set before startAllPortsConnection, because each SerialPort keeps the handler it
        // is given at start.
        this.mHandler = mHandler;
    }
    public Handler getHandler(){
        return mHandler;
    }
    public void removeHandler(Handler mHandler){
        // The argument is ignored, and any call clears the handler.
        this.mHandler = null;
    }
    private void setFilter() {
        IntentFilter filter = new IntentFilter(); 
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(ACTION_USB_DETACHED);
        filter.addAction(ACTION_USB_ATTACHED);
        // The permission reply comes from this app's own PendingIntent and the USB actions from the
        // system, so the receiver need not be exported; Android 14 requires the flag.
        registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void requestUserPermission(){        
        Log.d(TAG, String.format("requestUserPermission(%X:%X)", device.getVendorId(), device.getProductId() ) );
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()), PendingIntent.FLAG_MUTABLE);
        usbManager.requestPermission(device, mPendingIntent);
    }
    void requestUserPermission(UsbDevice device){
        Log.d(TAG, String.format("requestUserPermission(%X:%X)", device.getVendorId(), device.getProductId() ) );
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()), PendingIntent.FLAG_MUTABLE);
        usbManager.requestPermission(device, mPendingIntent);
    }

}
