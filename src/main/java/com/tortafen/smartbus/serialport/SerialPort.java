package com.tortafen.smartbus.serialport;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.felhr.usbserial.CDCSerialDevice;
import com.felhr.usbserial.UsbSerialDevice;
import com.felhr.usbserial.UsbSerialInterface;

/** 在 UsbService 持有所有接上的 SerialPort ,負責所有波特率的設定和開啟讀取服務的工作*/
public class SerialPort {
    private UsbManager usbManager;
    // 用來辨別哪個資料要由哪個 SerialPort 來負責處理
    private UsbDevice mDevice;
    private UsbDeviceConnection connection;

    private int mDeviceInterface;
    private int mPortIndex;
    private int mBaudRate;
    private int mDataBit;
    private int mStopBit;
    private int mParity;

    private Context mContext;
    private Handler mHandler;
    private WriteThread writeThread;
    private Handler writeHandler;

    public static final int MESSAGE_FROM_SERIAL_PORT = 0;
    public static final int CTS_CHANGE = 1;
    public static final int DSR_CHANGE = 2;
    /** 串口是否已成功開啟 */
    private boolean serialPortConnected;
    /** 串口實例 */
    private UsbSerialDevice serialPort;

    /**
     * @param mIndex 在 List<SerialPort> 中的 index。
     */
    SerialPort(Context _context, UsbDevice mDevice, int mDeviceInterface, int mIndex, int _baudRate, int _dataBit, int _stopBit, int _parity){
        // 用來傳遞 broadcast
        this.mContext = _context;
        // With a null context usbManager stays null, so a context is needed before startConnection
        // opens the device.
        this.usbManager = _context != null ? (UsbManager) _context.getSystemService(Context.USB_SERVICE) : null;
        this.mDevice = mDevice;
        this.mDeviceInterface = mDeviceInterface;
        this.mPortIndex = mIndex;
        this.mBaudRate = _baudRate;
        this.mDataBit = _dataBit;
        this.mStopBit = _stopBit;
        this.mParity = _parity;
        this.serialPortConnected = false;
    }
    /** 回傳開啟的id(與底層串口有關) */
    public int getPortIndex() {
        return mPortIndex;
    }
    // 回傳 Interface 值,可給 usbDeviceList 做比對用
    public int getDeviceInterface() { return mDeviceInterface; }
    public UsbDevice getUsbDevice() { return mDevice; }

    // 給 UsbService 使用,呼叫後,會在所屬子串口 handleMessage 做 .write
    public void write(byte[] message){
        // writeHandler is created only once WriteThread has run. So write must follow
        // startConnection and that thread's setup. The handler ignores what and arg1 and writes
        // msg.obj.
        writeHandler.obtainMessage(MESSAGE_FROM_SERIAL_PORT, mPortIndex, 0, message).sendToTarget();
    }

    public synchronized void startConnection(Handler mHandler){
        this.mHandler = mHandler;
        // Only one writer thread per port. A repeated startConnection reuses it but still starts a
        // new ConnectionThread that closes and reopens the device.
        if (writeThread == null) {
            writeThread = new WriteThread();
            writeThread.start();
        }
        // The line settings are copied into the thread, so it uses the values held at start time.
        new ConnectionThread(mBaudRate, mDataBit, mStopBit, mParity).start();
    }

    private class ConnectionThread extends Thread {
        int baudRate;
        int dataBit;
        int stopBit;
        int parity;

        ConnectionThread(int _baudRate, int _dataBit, int _stopBit, int _parity) {
            this.baudRate = _baudRate;
            this.dataBit = _dataBit;
            this.stopBit = _stopBit;
            this.parity = _parity;
        }

        @Override
        public void run() {
            // USB permission for mDevice must already be granted. UsbService connects ports only
            // after its permission queue is empty. A connection left by an earlier start is closed
            // before it is replaced.
            disconnection();
            connection = usbManager.openDevice(mDevice);
            serialPort = UsbSerialDevice.createUsbSerialDevice(mDevice, connection,mDeviceInterface);
            if (serialPort != null) {
                // serialPortConnected turns true only on a successful open. Line settings are
                // applied after open and before read() starts delivering data.
                if (serialPort.open()) { //Set Serial Connection Parameters.
                    serialPortConnected = true;
                    serialPort.setBaudRate(baudRate);
                    serialPort.setDataBits(dataBit);
                    serialPort.setStopBits(stopBit);
                    serialPort.setParity(parity);
                    serialPort.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF);
                    serialPort.read(mCallback);
                    // Success and every kind of failure are reported only by broadcast through
                    // mContext. The caller gets no return value.
                    Intent intent = new Intent(UsbService.ACTION_USB_READY);
                    mContext.sendBroadcast(intent);
                } else {
                    // Serial port could not be opened, maybe an I/O error or if CDC driver was chosen, it does not really fit
                    if (serialPort instanceof CDCSerialDevice)
                    {
                        Intent intent = new Intent(UsbService.ACTION_CDC_DRIVER_NOT_WORKING);
                        mContext.sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(UsbService.ACTION_USB_DEVICE_NOT_WORKING);
                        mContext.sendBroadcast(intent);
                    }
                }
            } else {
                // No driver for given device, even generic CDC driver could not be loaded
                Intent intent = new Intent(UsbService.ACTION_USB_NOT_SUPPORTED);
                mContext.sendBroadcast(intent);
            }
        }
    }
    /** Closes the serial device, which closes its connection too, or the bare connection. */
    void disconnection(){
        if (serialPort != null) serialPort.close();
        else if (connection != null) connection.close();
    }
    private UsbSerialInterface.UsbReadCallback mCallback = new UsbSerialInterface.UsbReadCallback() { //Defining a Callback which triggers whenever data is read.
        @Override
        public void onReceivedData(byte[] data) {
            // Any exception here is caught and printed, so that chunk is dropped and the callback
            // returns normally.
            try {
                // 從多執行緒,改到同一個執行緒處理
                synchronized (mHandler) {
                    // arg1 carries the port index and arg2 the interface, so the receiving handler
                    // can tell which port the bytes came from.
                    if (mHandler != null)
                        mHandler.obtainMessage(MESSAGE_FROM_SERIAL_PORT,
                                mPortIndex,
                                mDeviceInterface,
                                data)
                                .sendToTarget();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private class WriteThread extends Thread {
        @Override
        public void run() {
            // prepare() must come before the Handler is built. The no-arg Handler binds to this
            // thread's looper, so writes run here one at a time in arrival order.
            Looper.prepare();
            writeHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // process incoming messages here
                    Log.d("tryClass", "device : " + mDevice.getDeviceName() + "PortIndex : " + mPortIndex + "thread : " + currentThread().getName());
                    byte[] data = (byte[]) msg.obj;
                    // Writes through the serialPort set by the latest ConnectionThread. msg.obj
                    // must be a byte[].
                    serialPort.write(data);
                }
            };
            // Blocks for the life of the thread. Nothing in this class quits the looper.
            Looper.loop();
        }
    }

}
