/*
 * Parses ASCII lines from a tire pressure monitor. Bytes are buffered from a '$' up to CR LF, and
 * fixed-column digits in each line fill one of two 30-slot lists, warning thresholds or current
 * readings, indexed by sensor number. The sensor number of the latest threshold line is
 * remembered. When a reading line for that same sensor arrives, both whole lists are posted to the
 * view model. setUsbSerialDevice must be called before data arrives, since every complete line
 * flags that device as correct.
 */
package com.tortafen.smartbus.serialport.devices;

import android.util.Log;

import com.felhr.usbserial.UsbSerialDevice;
import com.tortafen.smartbus.data.TPMSState;
import com.tortafen.smartbus.data.TPMSThreshold;
import com.tortafen.smartbus.serialport.SerialPortViewModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TPMSDataHelper
{
    private final String TAG = getClass().getSimpleName();
    /**
     * Fixed slot count for both lists; sensor n lives at index n-1.
     */
    private final int SensorCount = 30;

    private static TPMSDataHelper mInstance = null;

    List<TPMSThreshold> mThresholdList = new ArrayList<>();
    List<TPMSState> mStateList = new ArrayList<>();

    byte[] data = new byte [128];

    int readDataLength = 0;

    private SerialPortViewModel mSerialPortViewModel;
    private UsbSerialDevice mUsbSerialDevice;

    /**
     * Sensor number of the latest threshold line; it is 0 until one arrives, so no reading can
     * trigger posting before then.
     */
    private int sensorCount = 0;

    public TPMSDataHelper()
    {
        for (int i=0; i<SensorCount; i++) {
            // Placeholders with sensor number -1 let set() replace slots by index from the start.
            mThresholdList.add(new TPMSThreshold(-1, 0, 0, 0));
        }

        for (int i=0; i<SensorCount; i++) {
            mStateList.add(new TPMSState(-1, 0, "", 0, ""));
        }
    }

    public static TPMSDataHelper getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new TPMSDataHelper();
        }

        return mInstance;
    }

    public void setSerialPortViewModel(SerialPortViewModel m) {
        mSerialPortViewModel = m;
    }

    public void setUsbSerialDevice(UsbSerialDevice d) {
        mUsbSerialDevice = d;
    }

    public void prepareSerialData(byte[] arg)
    {
        try
        {
            for (int i = 0; i < arg.length; i++)
            {
                if (readDataLength >= data.length) {
                    Arrays.fill(data, (byte)0);
                    readDataLength = 0;
                }

                // 尚未確認有收到
                if (readDataLength == 0) {
                    if (arg[i] != 0x24) {
                        // 第一個byte不是 $，直接丟棄並等待下一個byte
                        continue;
                    }
                }

                data[readDataLength] = arg[i];

                // readDataLength > 2 needs at least four bytes, such as '$', one byte, CR, LF. The
                // \n is stored but not counted, so vLens excludes it and keeps the \r.
                if (readDataLength > 2 &&
                        data[readDataLength] == '\n' &&
                        data[readDataLength-1] == '\r')
                {
                    // A null device here throws into the catch below, leaving the buffered line
                    // and dropping the rest of the chunk.
                    mUsbSerialDevice.setAssignedDeviceCorrect(true);
                    recvDataProcess(data, readDataLength);
                    Arrays.fill(data, (byte)0);
                    readDataLength = 0;
                } else {
                    readDataLength++;
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception ends processing of this chunk; buffered bytes and readDataLength stay
            // as they were.
            Log.d(TAG, "readDataLength : " + readDataLength + " : " + ex.toString());
        }
    }

    private void recvDataProcess(byte[] arg, int vLens) throws UnsupportedEncodingException
    {
        try {
            String str = new String(arg, 0, vLens, "ASCII");
            Log.d(TAG, "len : " + vLens + " str : " + str);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, ex.toString());
        }

        // The second and third bytes select the line type; the first type is matched but nothing
        // is stored for it.
        if (arg[1] == 0x54 && arg[2] == 0x50) {
            // 輪胎安裝確認先不在此取值
        } else if (arg[1] == 0x54 && arg[2] == 0x48) {
            try {
                // Fixed-position ASCII digits are turned into numbers by subtracting '0', with no
                // digit check; "05" at indices 11-12 gives sensor 5, stored at index 4.
                int SensorNumber = (arg[11] - '0') * 10 + (arg[12] - '0');

                int tireValue_Upper = (arg[14] - '0') * 1000 + (arg[15] - '0') * 100 + (arg[16] - '0')*10 + (arg[17] - '0');
                int tireValue_Bottom = (arg[19] - '0') * 1000 + (arg[20] - '0') * 100 + (arg[21] - '0')*10 + (arg[22] - '0');
                int tempValue_Upper = (arg[24] - '0') * 100 + (arg[25] - '0') * 10 + (arg[26] - '0');
                TPMSThreshold m = new TPMSThreshold(SensorNumber, tireValue_Upper, tireValue_Bottom, tempValue_Upper);
                // A sensor number outside 1..30 makes set throw; the catch logs it and skips the
                // line.
                mThresholdList.set(SensorNumber - 1, m);
                checkAllDataReceivedThanSend(SensorNumber, true);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        } else if (arg[1] == 0x53) {
            int SensorNumber = (arg[7] - '0') * 10 + (arg[8] - '0');
            // Reading lines are range-checked first, so sensors outside 1..30 are dropped without
            // an exception.
            if (SensorNumber < 1 || SensorNumber > mStateList.size()) {
                return;
            }

            int tirePressure = (arg[10] - '0') * 1000 + (arg[11] - '0') * 100 + (arg[12] - '0')*10 + (arg[13] - '0');
            // Each state is kept as its two raw ASCII characters.
            String tirePressureState = new String(arg, 15, 2, "ASCII");

            int temperature = (arg[18] - '0') * 100 + (arg[19] - '0') * 10 + (arg[20] - '0');
            String temperatureState = new String(arg, 22, 2, "ASCII");

            TPMSState m = new TPMSState(SensorNumber, tirePressure, tirePressureState, temperature, temperatureState);
            mStateList.set(SensorNumber - 1, m);

            checkAllDataReceivedThanSend(SensorNumber, false);
        }
    }

    // 收到最後一個感測器的 State 後，送往前端顯示
    private void checkAllDataReceivedThanSend(int index, boolean isThreshold) {
        if (isThreshold) {
            // Each threshold line overwrites this, so it ends up as the last threshold's sensor,
            // not the highest.
            sensorCount = index;
        } else {
            // Only a reading for that sensor posts both lists, the same objects that later lines
            // keep updating; other readings just fill their slot.
            if (sensorCount == index) {
                Log.d(TAG, "all data received start notify");
                if (mSerialPortViewModel != null) {
                    mSerialPortViewModel.getMTPMSThresholdListFormTPMSSerialDeviceLiveData().postValue(mThresholdList);
                    mSerialPortViewModel.getMTPMSStateListFormTPMSSerialDeviceLiveData().postValue(mStateList);
                }

                String Threshold = "";
                for (TPMSThreshold threshold: mThresholdList) {
                    Threshold += "Threshold SeneorNo: "+threshold.getSensorNumber() + "\n";
                    Log.d(TAG, "Threshold SeneorNo: "+threshold.getSensorNumber() + " TireValue_U " + threshold.getTireWarningValue_Upper() + " TireValue_B " + threshold.getTireWarningValue_Bottom() + " TempValur_U " + threshold.getTemperatureWarningValue_Upper());
                }

                for (TPMSState state: mStateList) {
                    Log.d(TAG, "State SeneorNo: "+state.getSensorNumber() + " TireValue " + state.getTirePressure() + " TireState " + state.getTirePressureState() + " TempValur " + state.getTemperature() + " TempState " + state.getTemperatureState());
                }
            }
        }
    }
}
