/*
 * Reassembles bytes from a serial alcohol tester into frames ending in 0x0A. The partial frame
 * stays in fields between calls, so a frame split across chunks still completes. Each finished
 * frame goes to recvDataProcess, which drops repeats by the byte before the end byte and then
 * routes on the first byte. 0xEB frames fill in the firmware version and serial number. 0xEA
 * frames become an AlcoholMeasure posted to the view model, so setSerialPortViewModel must be
 * called before they arrive.
 */
package com.tortafen.smartbus.serialport.devices;

import android.util.Log;

import com.tortafen.smartbus.data.AlcoholMeasure;
import com.tortafen.smartbus.serialport.SerialPortViewModel;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class AlcoholDataHelper
{
    private final String TAG = getClass().getSimpleName();
    /**
     * Holds the frame in progress; a 21st byte without an end byte clears it and is stored as the
     * first byte of a new frame.
     */
    byte[] data = new byte [20];
    int readDataBytes = 0;
    private SerialPortViewModel mSerialPortViewModel;
    private static AlcoholDataHelper mInstance = null;
    private final byte bVersionStartByte = (byte)0xEB;
    private final byte bMeasureStartByte = (byte)0xEA;
    private final byte bEndByte = 0x0A;

    private String mFirmwareVer = null;
    private int FirmwareVersionLength = 6;
    private String mSerial = null;
    /**
     * Byte before the end byte in the last accepted frame; it starts at 0, so a first frame with 0
     * there is dropped.
     */
    private byte mbCRC = 0;


    public AlcoholDataHelper()
    {
    }

    public static AlcoholDataHelper getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new AlcoholDataHelper();
        }

        return mInstance;
    }

    public void setSerialPortViewModel(SerialPortViewModel m) {
        mSerialPortViewModel = m;
    }

    public void prepareSerialData(byte[] arg)
    {
        try
        {
            for (int i = 0; i < arg.length; i++)
            {
                if (readDataBytes >= data.length)
                {
                    Arrays.fill(data, (byte)0);
                    readDataBytes = 0;
                }

                data[readDataBytes] = arg[i];
                readDataBytes++;

                // The end byte is counted before this test, so readDataBytes-1 is its index and
                // readDataBytes-2 the check byte.
                if (data[readDataBytes-1] == bEndByte)
                {
                    // Five bytes is the least that keeps the type byte at index 2 apart from the
                    // check byte; shorter frames are discarded unparsed.
                    if (readDataBytes > 4) recvDataProcess();

                    Arrays.fill(data, (byte)0);
                    readDataBytes = 0;
                }
            }
        }
        catch (Exception ex)
        {
            // An exception abandons the rest of this chunk but keeps the partial frame; the chunk
            // is logged as hex.
            Log.d(TAG, "readDataLength : " + readDataBytes + " : " + ex.toString());

            StringBuilder sb = new StringBuilder(data.length * 2);
            for (byte b : arg) {
                sb.append(String.format("%02x ", b));
            }
            Log.d(TAG, sb.toString());
        }
    }

    long nowTime = 0;
    private void recvDataProcess() throws UnsupportedEncodingException {
        if (!checkCRCAndDuplicateData()) return;

        // Frames with any other first byte still update mbCRC in the duplicate check but are
        // otherwise ignored.
        if (data[0] == bVersionStartByte) {
            doVersionPaser();
        } else if (data[0] == bMeasureStartByte) {
            doMeasurePaser();
        }
    }

    private boolean checkCRCAndDuplicateData() {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        // Any frame whose check byte matches the last accepted one is dropped, even if its other
        // bytes differ.
        if (mbCRC == data[readDataBytes-2]) {
            return false;
        } else {
            // Serial-number frames (type 0x18) leave the remembered byte alone, so they never
            // cause the next frame to be dropped.
            if (data[2] != 0x18) {
                mbCRC = data[readDataBytes-2];
            }

            return true;
        }
    }

    private void doVersionPaser() {
        // Version frames are parsed only while either value is still unknown; once both are set,
        // they are ignored.
        if (mFirmwareVer == null || mSerial == null ) {
            if (data[2] == 0x15) {
                StringBuilder sb = new StringBuilder(FirmwareVersionLength * 2);
                // Covers the bytes between the type byte and the check byte; the first two print
                // bare and later ones get a leading underscore, so 01 02 03 gives "0102_03".
                for (int i = 3; i < readDataBytes - 2; ++i) {
                    if (i != 3 && i != 4)
                        sb.append(String.format("_%02x", data[i]));
                    else
                        sb.append(String.format("%02x", data[i]));
                }
                mFirmwareVer = sb.toString();
                Log.d(TAG, "Version: " + mFirmwareVer);
            } else if (data[2] == 0x18) {
                try {
                    // Takes readDataBytes-4 bytes from index 3, up to and including the byte just
                    // before the end byte.
                    mSerial = new String(data, 3, readDataBytes - 4, "ASCII");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.d(TAG, ex.toString());
                }
                Log.d(TAG, "Serial: " + mSerial);
            }
        }
    }

    private void doMeasurePaser()
    {
        // -999 stays as the value for every type except 0x12.
        double values = -999;
        String message = "";
        switch (data[2]) {
            case 0x19:
                message = "開始量測，請吹氣";
                break;
            case 0x1A:
                message = "量測結束";
                break;
            case 0x1B:
                message = "吹氣失敗，本次量測無效";
                break;
            case 0x16:{
                int count;

                // A 15-bit big-endian count; the 0x7FFF mask also strips sign bits from shifting a
                // negative byte, so 81 2C gives 0x012C = 300.
                if (data[3] == 0x00) {
                    count = (data[4] & 0xff);
                } else {
                    count = ((data[3] << 8) | (data[4] & 0xff)) & 0x7FFF;
                }

                message = "使用次數: " + count;
                break;
            }
            case 0x12:
                // The unsigned byte at index 4 is read in hundredths, so 0x23 (35) gives 0.35.
                values = (double)(data[4] & 0xff) *0.01;
                message = "量測結果";
                message += "  : 酒精值: " + values;
                break;
            case 0x1F:
                message = "準備關機";
                break;
            case 0x20:
                message = "吹氣完成，分析中";
                break;
            case 0x21:
                message = "sensor加熱中";
                break;
            default:
                return;
        }

        AlcoholMeasure alcoholMeasure = new AlcoholMeasure(message, values);
        // postValue hands the value to the main thread, so this may run on the serial reading
        // thread.
        mSerialPortViewModel.getMAlcoholUsbSerialDeviceLiveData().postValue(alcoholMeasure);
    }
}
