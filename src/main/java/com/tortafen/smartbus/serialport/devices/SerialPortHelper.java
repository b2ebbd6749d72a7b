/*
 * Collects bytes from a keypad and display device on a USB serial link into frames ending in the
 * 0x0D end code. Most frames are answered with a single byte written back on the same
 * UsbSerialDevice. recvDataProcess skips an optional 0xF0 or 0xFF address byte, reads the command
 * byte after it and dispatches on it. Display-string frames are decoded as BIG5 and posted to the
 * view model, and key-string frames post a count. Graph-pattern frames start a multi-frame
 * transfer whose remaining length lives in a field and takes over the handling of later frames
 * until it runs out. getSendByteArray works the other way, turning a digit string into the
 * device's key codes padded to a fixed size.
 */
package com.tortafen.smartbus.serialport.devices;

import android.util.Log;

import com.felhr.usbserial.UsbSerialDevice;
import com.tortafen.smartbus.serialport.SerialPortViewModel;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SerialPortHelper
{
    private final String TAG = getClass().getSimpleName();
    /**
     * Command bytes expected after the optional address byte; as constant variables they can serve
     * as case labels in recvDataProcess.
     */
    public final byte CMD_KEYPAD_MODE_SETTING   = 1;
    public final byte CMD_GET_A_SCAN_CODE       = 2;
    public final byte CMD_GET_KEY_STRING        = 3;

    public final byte CMD_LCD_MODE_SETTING              = 4;
    public final byte CMD_LCD_MOVE_CURSOR_POSITION      = 5;
    public final byte CMD_LCD_CLEAR_DISPLAY             = 7;

    public final byte CMD_DISPLAY_STRING                = 8;
    public final byte CMD_SET_USER_DEFINE_CHARACTER     = 9;

    public final byte CMD_GRAPH_PATTERN = 11;

    public final byte CMD_LED_AND_BEEP_CONTROL      = 14;

    /**
     * Key codes for the device's keypad; convertNumToKeyCode maps '0' to '9' onto the first ten.
     */
    public final static byte KEY_CODE_Num0 = (byte)0x0D;
    public final static byte KEY_CODE_Num1 = (byte)0x02;
    public final static byte KEY_CODE_Num2 = (byte)0x0A;
    public final static byte KEY_CODE_Num3 = (byte)0x12;
    public final static byte KEY_CODE_Num4 = (byte)0x03;
    public final static byte KEY_CODE_Num5 = (byte)0x0B;
    public final static byte KEY_CODE_Num6 = (byte)0x13;
    public final static byte KEY_CODE_Num7 = (byte)0x04;
    public final static byte KEY_CODE_Num8 = (byte)0x0C;
    public final static byte KEY_CODE_Num9 = (byte)0x14;

    public final static byte KEY_CODE_OnLine    = (byte)0x01;
    public final static byte KEY_CODE_OffLine   = (byte)0x09;

    public final static byte KEY_CODE_Cancel    = (byte)0x05;
    public final static byte KEY_CODE_CLEAR     = (byte)0x55;
    public final static byte KEY_CODE_Function  = (byte)0x11;
    public final static byte KEY_CODE_Group     = (byte)0x1C;
    public final static byte KEY_CODE_Shift     = (byte)0x1D;
    public final static byte KEY_CODE_Ok        = (byte)0x15;
    public final static byte KEY_CODE_Rtn       = (byte)0x1B;
    public final static byte KEY_CODE_Minus     = (byte)0x1A;
    public final static byte KEY_CODE_Plus      = (byte)0x19;

    /**
     * Ends every incoming frame and is also the usual one-byte reply.
     */
    public final byte END_CODE = 0x0D;

    private static SerialPortHelper mInstance = null;

    /**
     * Graph bytes still expected; while non-zero, recvDataProcess answers every frame with a
     * continuation reply instead of dispatching it.
     */
    int CMD_GRAPH_PATTERN_DATA_LENGTH = 0;

    /**
     * Frame in progress, kept across calls; 128 bytes without an end code clear it and reading
     * restarts.
     */
    byte[] data = new byte [128];

    int readDataLength = 0;

    public SerialPortHelper()
    {

    }

    public static SerialPortHelper getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new SerialPortHelper();
        }

        return mInstance;
    }

    public void prepareSerialData(UsbSerialDevice serialPort, byte[] arg, SerialPortViewModel serialPortViewModel)
    {
        for (int i = 0; i < arg.length; i++)
        {
            // This tests the whole chunk, not byte i. Only a chunk of a lone 0xF0 byte is skipped;
            // a chunk that starts or ends with the 0xF0 address keeps its frames.
            if (arg.length != 1 || arg[0] != (byte)0xF0)
            {
                if (readDataLength >= data.length)
                {
                    Arrays.fill(data, (byte)0);
                    readDataLength = 0;
                }

                // The end code is stored but not counted, so readDataLength passed on is the
                // number of bytes before it.
                data[readDataLength] = arg[i];

                if (arg[i] == END_CODE)
                {
                    recvDataProcess(serialPort, data, readDataLength, serialPortViewModel);
                    Arrays.fill(data, (byte)0);
                    readDataLength = 0;
                }
                else
                {
                    readDataLength++;
                }
            }
        }
    }

    private void recvDataProcess(UsbSerialDevice serialPort, byte[] arg, int vLens, SerialPortViewModel serialPortViewModel)
    {
        if (vLens < 2) return;

        int bData1_index = 1;
        int bData2_index = 2;

        // check Address
        if (arg[0] == (byte)0xF0 || arg[0] == (byte)0xFF)
        {
            // With an address byte present, the command and its data sit one place further right.
            bData1_index = 2;
            bData2_index = 3;
        }

        byte txID = 0;
        try
        {
            txID = arg[bData1_index];
        }
        catch (Exception ex)
        {
            StringBuilder sb = new StringBuilder(vLens * 2);
            for (byte b : arg) {
                sb.append(String.format("%02x", b));
            }
            String str = ex.toString() + "vLens: " + vLens + "data = " + sb.toString();
            Log.d(TAG, str);

            txID = END_CODE;
        }

        byte[] sendbytes = new byte[1];

        // During a graph transfer the frame's content is not examined and no LiveData is posted.
        if (CMD_GRAPH_PATTERN_DATA_LENGTH != 0)
        {
            if (CMD_GRAPH_PATTERN_DATA_LENGTH > 62)
            {
                // 當前至少有63個byte可以傳送
                CMD_GRAPH_PATTERN_DATA_LENGTH = CMD_GRAPH_PATTERN_DATA_LENGTH - 62;
                sendbytes[0] = CMD_GRAPH_PATTERN;
            }
            else
            {
                // 結束繼續傳送Graph
                CMD_GRAPH_PATTERN_DATA_LENGTH = 0;
                sendbytes[0] = END_CODE;
            }

            serialPort.write(sendbytes);
            return;
        }

        // Every dispatched frame first posts a key count of 0; only a key-string frame posts a new
        // value after that.
        serialPortViewModel.getMTicketUsbSerialDeviceNumbersLiveData().postValue(0);

        switch (txID) {
            case 0x00:
                // Command 0x00 is answered with 0xAA.
                sendbytes[0] = (byte) 0xAA;
                break;
            // No reply byte is set here, so the array's initial 0x00 is written.
            case CMD_KEYPAD_MODE_SETTING:
                break;
            case CMD_GET_A_SCAN_CODE:
            {
                byte data1 = arg[bData2_index];
                byte data2 = arg[bData2_index];
            }
                break;
            case CMD_GET_KEY_STRING:
            {
                // The count is the high nibble of the data byte, so 0x35 posts 3.
                int nData = (arg[bData2_index] & 0xF0) >> 4;
                byte data2 = arg[bData2_index];

                serialPortViewModel.getMTicketUsbSerialDeviceNumbersLiveData().postValue(nData);
            }
                break;
            case CMD_DISPLAY_STRING:
                processShowString(arg, serialPortViewModel);
                sendbytes[0] = END_CODE;
                break;
            case CMD_GRAPH_PATTERN:
                // Size is width/8 times height with integer division: 64 by 16 gives 128. The
                // first 57 count against this frame and each later frame 62, so 128 leaves 71,
                // then 9, then the end code is sent.
                int d = (arg[bData2_index] & 0xFF) / 8 * (arg[bData2_index + 1] & 0xFF);
                CMD_GRAPH_PATTERN_DATA_LENGTH = d;

                if (d > 57) {
                    CMD_GRAPH_PATTERN_DATA_LENGTH = d - 57;
                    sendbytes[0] = CMD_GRAPH_PATTERN;
                } else {
                    sendbytes[0] = END_CODE;
                }
                break;
            // Commands without a case, such as the LCD and LED ones, are answered with the end
            // code.
            default:
                sendbytes[0] = END_CODE;
                break;
        }

        // Scan-code and key-string frames get no reply at all.
        if (txID != CMD_GET_A_SCAN_CODE && txID != CMD_GET_KEY_STRING) {
            serialPort.write(sendbytes);
        }
    }

    private void processShowString(byte[] arg, SerialPortViewModel serialPortViewModel)
    {
        // The length byte counts itself. For example, 0x06 means 5 text bytes starting at index 2,
        // or at index 3 after a 0xF0 or 0xFF address.
        int length = 0x00ff & arg[0];
        length -= 1;
        int start = 2;

        if (arg[0] == (byte)0xF0 || arg[0] == (byte)0xFF) {
            length = 0x00ff & arg[1];
            length -= 1;
            start = 3;
        }

        // Keeps the copy inside the buffer: a length byte of 0x00 gives an empty string, and 0xFF
        // without an address gives at most 126 bytes.
        length = Math.max(0, Math.min(length, arg.length - start));

        byte[] strBytes = new byte[length];

        try
        {
            System.arraycopy(arg, start, strBytes,0, length);
        } catch (Exception ec)
        {
            ec.printStackTrace();
        }

        String str = null;
        try
        {
            // BIG5 is a Traditional Chinese charset; the decoded text goes to the view model as
            // is.
            str = new String(strBytes, "BIG5");
            serialPortViewModel.getMStringFormTicketDeviceLiveData().postValue(str);
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    public byte[] getSendByteArray(String strarray, int maxbytes)
    {
        // maxbytes must be at least the string length, or the loop writes past the array and
        // throws.
        byte[] sendarray = new byte[maxbytes];

        for (int i = 0; i < strarray.length(); i++)
        {
            sendarray[i] = convertNumToKeyCode(strarray.charAt(i));
        }

        // fill all space
        if (maxbytes > strarray.length())
        {
            for (int i = strarray.length(); i < maxbytes; i++)
            {
                // Padding is the character 'X', not a key code; "12" with 4 gives 0x02, 0x0A, 'X',
                // 'X'.
                sendarray[i] = 'X';
            }
        }

        return  sendarray;
    }

    private byte convertNumToKeyCode(char number)
    {
        // Characters other than '0' to '9' become 0x00.
        byte keycode = 0x0;
        switch (number)
        {
            case '0': keycode = KEY_CODE_Num0; break;
            case '1': keycode = KEY_CODE_Num1; break;
            case '2': keycode = KEY_CODE_Num2; break;
            case '3': keycode = KEY_CODE_Num3; break;
            case '4': keycode = KEY_CODE_Num4; break;
            case '5': keycode = KEY_CODE_Num5; break;
            case '6': keycode = KEY_CODE_Num6; break;
            case '7': keycode = KEY_CODE_Num7; break;
            case '8': keycode = KEY_CODE_Num8; break;
            case '9': keycode = KEY_CODE_Num9; break;
            default: break;
        }

        return keycode;
    }
}
