package com.tortafen.smartbus.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * common functions
 */

public class CommonUtils {

    /**
     * byte array to string value, gbk.
     *
     * @param bytes the byte array.
     * @param defStr when the input bytes are null then return this value.
     *
     * @return value.
     */
    public static String bytesToStringGBK(byte[] bytes, String defStr) {
        //return defStr when null
        if (bytes == null) return defStr;

        // The loop stops at the last nonzero byte, so only trailing zeros are dropped; zeros
        // inside the data are kept. E.g. {0x41,0x42,0,0} keeps 2 bytes, and all zeros leave i at
        // -1, giving a zero-length copy.
        int i = bytes.length - 1;
        for (; i >= 0; i--) {
            if (bytes[i] != 0) break;
        }

        //for char usages, must +1 more.
        bytes = Arrays.copyOf(bytes, i + 1);

        // If decoding throws, this initial value is returned rather than defStr, so defStr stands
        // only for null input.
        String tmpString = "";

        try {
            tmpString = new String(bytes, "GBK");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmpString;
    }

    /**
     * byte array to string value, utf-8.
     *
     * @param bytes the byte array.
     * @param defStr when the input bytes are null then return this value.
     *
     * @return value.
     */
    public static String bytesToString(byte[] bytes, String defStr) {
        //return defStr when null
        if (bytes == null) return defStr;

        // Trims trailing zero bytes the same way as bytesToStringGBK, e.g. {0x41,0,0x42,0} keeps 3
        // bytes.
        int i = bytes.length - 1;
        for (; i >= 0; i--) {
            if (bytes[i] != 0) break;
        }

        //for char usages, must +1 more.
        bytes = Arrays.copyOf(bytes, i + 1);

        // If decoding throws, this initial value is returned, not defStr.
        String tmpString = "";

        try {
            tmpString = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmpString;
    }

    /**
     * string to byte array, utf-8.
     *
     * @param var string value.
     *
     * @return byte array.
     */
    public static byte[] stringToBytes(String var) {
        // Stays null when getBytes throws; a null var throws NullPointerException, which the catch
        // also takes, so null input returns null.
        byte[] tmpBytes = null;

        try {
            tmpBytes = var.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmpBytes;
    }

    /**
     * double to byte[].
     *
     * @param x double value.
     *
     * @return byte array. length is 8.
     */
    public static byte[] doubleToBytes(double x) {
        // Big-endian: b[0] holds the top byte of the IEEE 754 bits, the order bytesToDouble reads
        // back. E.g. 1.0 gives 3F F0 00 00 00 00 00 00.
        byte[] b = new byte[8];
        long l = Double.doubleToLongBits(x);

        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (l >> (8 * (7 - i)) & 0xff);
        }

        return b;
    }

    /**
     * byte array to double.
     *
     * @param bytes byte array to double.
     * @param defV default value when null or shorter than 8 bytes.
     *
     * @return byte array value.
     */
    public static double bytesToDouble(byte[] bytes, double defV) {
        // Only the first 8 bytes are read, big-endian as ByteBuffer defaults; extra bytes are
        // ignored.
        if (bytes != null && bytes.length >= 8) {
            return ByteBuffer.wrap(bytes).getDouble();
        } else {
            return defV;
        }
    }

    /**
     * byte array convert to int.
     *
     * @param bytes byte array.
     * @param defV default value when null.
     *
     * @return result.
     */
    public static int bytesToInt(byte[] bytes, int defV) {
        return byteToInt(bytes, 0, defV);
    }

    /**
     * byte array convert to int.
     *
     * @param bytes byte array.
     * @param offset start offset.
     * @param defV default value when null.
     *
     * @return result.
     */
    public static int byteToInt(byte[] bytes, int offset, int defV) {
        // Reads up to 4 bytes from offset, big-endian. With fewer bytes left the value is not
        // padded, e.g. {0x01,0x02} gives 258. An offset at or past the end reads nothing and gives
        // 0, not defV.
        if (bytes != null) {
            int value = 0;

            for (int i = 0; i < Math.min(bytes.length - offset, 4); i++) {
                value = (value << 8) + (bytes[i + offset] & 0xFF);
            }

            return value;
        }

        return defV;
    }

    /**
     * byte array convert to short.
     *
     * @param bytes byte array.
     * @param defV default value when null.
     *
     * @return result.
     */
    public static short bytesToShort(byte[] bytes, short defV) {
        short value = defV;

        if (bytes != null) {
            value = 0;

            // At most 2 bytes, big-endian. One byte gives its unsigned value, e.g. {0xFF} is 255,
            // while {0xFF,0xFF} wraps to -1 after the cast.
            for (int i = 0; i < Math.min(bytes.length, 2); i++) {
                value = (short)((value << 8) + (bytes[i] & 0xFF));
            }
        }

        return value;
    }

    /**
     * byte array convert to byte.
     *
     * @param bytes byte array.
     * @param defV default value when null.
     *
     * @return result.
     */
    public static byte bytesToByte(byte[] bytes, byte defV) {
        // A non-null array needs at least one element; an empty one throws
        // ArrayIndexOutOfBoundsException.
        if (bytes != null) {
            return bytes[0];
        } else {
            return defV;
        }
    }

    /**
     * byte array to Bitmap.
     *
     * @param var byte array made by bitmapToBytes.
     */
    public static Bitmap bytesToBitmap(byte[] var) {
        // Layout written by bitmapToBytes: bytes 0-3 width and 4-7 height, both big-endian, byte 8
        // the config code, pixels from byte 9. Needs at least 9 bytes.
        int w = ((var[0] & 0xff) << 24) + ((var[1] & 0xff) << 16)
                + ((var[2] & 0xff) << 8) + (var[3] & 0xff);
        int h = ((var[4] & 0xff) << 24) + ((var[5] & 0xff) << 16)
                + ((var[6] & 0xff) << 8) + (var[7] & 0xff);
        Bitmap.Config config = null;

        // Codes 0-3 must stay in step with the mapping in bitmapToBytes.
        switch (var[8]) {
            case 0:
                config = Bitmap.Config.ALPHA_8;
                break;

            case 1:
                config = Bitmap.Config.ARGB_4444;
                break;

            case 2:
                config = Bitmap.Config.ARGB_8888;
                break;

            case 3:
                config = Bitmap.Config.RGB_565;
                break;

            default:
                Log.d("ByteArrayToBitmap", "Not supported type");
                return null;
        }

        Bitmap result = Bitmap.createBitmap(w, h, config);
        // The pixel bytes must come from a bitmap with the same size and config, or the buffer
        // holds too few bytes for copyPixelsFromBuffer.
        ByteBuffer byteBuffer = ByteBuffer.wrap(Arrays.copyOfRange(var, 9, var.length));
        result.copyPixelsFromBuffer(byteBuffer);

        return result;
    }

    /**
     * Bitmap to byte array.
     *
     * @param bm Bitmap.
     */
    public static byte[]  bitmapToBytes(Bitmap bm) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        int type = 0;
        Bitmap.Config config = bm.getConfig();

        // Config codes 0-3 are what bytesToBitmap switches on; changing one here means changing it
        // there.
        if (config == Bitmap.Config.ALPHA_8) {
            type = 0;
        } else if (config == Bitmap.Config.ARGB_4444) {
            type = 1;
        } else if (config == Bitmap.Config.ARGB_8888) {
            type = 2;
        } else if (config == Bitmap.Config.RGB_565) {
            type = 3;
        } else {
            Log.d("BitmapToByteArray", "Not supported type");
            return null;
        }

        // rowBytes times height is the byte count copyPixelsToBuffer writes, including any row
        // padding.
        int c = bm.getRowBytes() * bm.getHeight();
        ByteBuffer pixels = ByteBuffer.allocate(c);
        bm.copyPixelsToBuffer(pixels);
        // 9-byte header plus pixels, e.g. a 2x3 ARGB_8888 bitmap with 8 row bytes gives 9 + 24 =
        // 33 bytes.
        byte[] result = new byte[9 + c];
        result[0] = (byte)((w >> 24) & 0xFF);
        result[1] = (byte)((w >> 16) & 0xFF);
        result[2] = (byte)((w >> 8) & 0xFF);
        result[3] = (byte)((w) & 0xFF);
        result[4] = (byte)((h >> 24) & 0xFF);
        result[5] = (byte)((h >> 16) & 0xFF);
        result[6] = (byte)((h >> 8) & 0xFF);
        result[7] = (byte)((h) & 0xFF);
        result[8] = (byte)type;
        byte[] array = pixels.array();
        System.arraycopy(array, 0, result, 9, array.length);

        return result;
    }

    /**
     * Indexed by a nibble value 0-15.
     */
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * byte array to hex string value
     *
     * @param bytes the byte array.
     *
     * @return value.
     */
    public static String bytesToHex(byte[] bytes) {
        // Null input gives the text "null", not a null reference. Each byte becomes two uppercase
        // digits, e.g. {0x0A,(byte)0xFF} gives "0AFF".
        if (bytes == null) return "null";
        char[] hexChars = new char[bytes.length * 2];

        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * convert long value to byte array
     *
     * @param var Long type variable
     * @return byte[] length is 8
     */
    public static byte[] longToBytes(long var) {
        // 8 bytes, big-endian, the order bytesToLong reads.
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE/Byte.SIZE);
        buffer.putLong(var);

        return buffer.array();
    }

    /**
     * byte to Long
     *
     * @param bytes byte array
     */
    public static long bytesToLong(byte[] bytes) {
        long result = 0;
        // Needs exactly 8 bytes: more overflow put, fewer leave getLong short of data after flip.
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE/Byte.SIZE);

        buffer.put(bytes);
        buffer.flip();
        result = buffer.getLong();

        return result;
    }

    /**
     * use ArrayList<Integer>
     *
     * @param list the list of integer
     */
    public static byte[] intListToBytes(ArrayList<Integer> list) {
        // write(int) keeps only the low 8 bits, so each element becomes one byte, e.g. 300 is
        // stored as 44.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            for (int var : list) {
                dos.write(var);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return baos.toByteArray();
    }

    public ArrayList<Integer> bytesToIntList(byte[] bytes) {
        // Each byte comes back as 0-255, so only values written in that range round-trip through
        // intListToBytes.
        ArrayList<Integer> result = new ArrayList<>();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);

        try {
            while (dis.available() > 0) {
                result.add(dis.read());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * use ArrayList<String>
     *
     * @param list the list of string
     */
    public static byte[] arraylistToBytes(ArrayList<String> list) {
        // Each string is written with a 2-byte length prefix in modified UTF-8; one whose encoding
        // passes 65535 bytes throws, is logged, and the loop moves to the next string.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        for (String s : list) {
            try {
                dos.writeUTF(s);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return baos.toByteArray();
    }

    /**
     * byte[] to string list
     *
     * @param bytes byte array
     */
    public static ArrayList<String> bytesToArrayList(byte[] bytes) {
        // Reads length-prefixed strings until no bytes remain; a truncated last entry throws
        // EOFException, ending the loop with the strings already read.
        ArrayList<String> result = new ArrayList<>();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);

        try {
            while (dis.available() > 0) {
                result.add(dis.readUTF());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * byte to byte array with 8 bits
     *
     * @param b byte
     */
    public static byte[] byteToBitArray(byte b) {
        // Fills from index 7 down, so array[0] is the most significant bit, e.g. 0x05 gives
        // 0,0,0,0,0,1,0,1.
        byte[] array = new byte[8];

        for (int i = 7; i >= 0; i--) {
            array[i] = (byte)(b & 1);
            b = (byte)(b >> 1);
        }

        return array;
    }

    /**
     * for implemented 'Bundle' type parameter.
     *
     * @param bundle the bundle data.
     *
     * @return byte array.
     */
    public static byte[] bundleToBytes(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        // The marshalled copy is taken before recycle, so the returned bytes outlive the parcel.
        parcel.writeBundle(bundle);
        byte[] bytes = parcel.marshall();
        parcel.recycle();

        return bytes;
    }

    /**
     * for implemented 'Bundle' type parameter.
     *
     * @param bytes the Byte array data.
     *
     * @return bundle.
     */
    public static Bundle bytesToBundle(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end, so it is reset before reading the bundle
        // back.
        parcel.setDataPosition(0);

        return parcel.readBundle(new Bundle().getClass().getClassLoader());
    }

    /**
     * 获取配置属性
     */
    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is reached by reflection; any failure finding or invoking get is
            // logged and an empty string is returned.
            Class cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class);
            String value = (String) method.invoke(null, key);

            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * convert CAN bus data array to byte array
     *
     * @param what what
     * @param buffer buffer
     * @return data
     */
    public static byte[] canToBuffer(int what, byte[] buffer) {
        // Layout is a 4-byte big-endian what followed by buffer, the split bufferToCanMessage
        // undoes. E.g. what 1 with {0x10} gives 00 00 00 01 10.
        byte[] whatbuffer = intToBytes(what);
        byte[] data = new byte[whatbuffer.length + buffer.length];

        System.arraycopy(whatbuffer, 0, data, 0, whatbuffer.length);
        System.arraycopy(buffer, 0, data, whatbuffer.length, buffer.length);

        return data;
    }

    /**
     * byte array to Message.
     *
     * @param buffer buffer
     *
     * @return message
     */
    public static Message bufferToCanMessage(byte[] buffer) {
        Message msg = new Message();
        // buffer needs at least 4 bytes; whatever follows, possibly nothing, becomes obj.
        msg.what = bytesToInt(Arrays.copyOfRange(buffer, 0, 4), 0);
        msg.obj = Arrays.copyOfRange(buffer, 4, buffer.length);

        return msg;
    }

    /**
     * byte to Byte array
     *
     * @param var byte value
     *
     * @return byte array
     */
    public static byte[] byteToBytes(byte var) {
        byte[] array = new byte[1];

        array[0] = var;

        return array;
    }

    /**
     * convert integer value to byte array
     *
     * @param var integer value
     *
     * @return byte array length is 4
     */
    public static byte[] intToBytes(int var) {
        // Big-endian, the order byteToInt reads, e.g. 258 gives 00 00 01 02.
        byte[] array = new byte[4];

        array[0] = (byte)((var >> 24) & 0xFF);
        array[1] = (byte)((var >> 16) & 0xFF);
        array[2] = (byte)((var >> 8) & 0xFF);
        array[3] = (byte)(var & 0xFF);

        return array;
    }

    /**
     * convert short value to byte array
     *
     * @param var short value
     *
     * @return byte array
     */
    public static byte[] shortToBytes(short var) {
        byte[] array = new byte[2];

        // High byte first, the order bytesToShort reads.
        array[0] = (byte)((var >> 8) & 0xFF);
        array[1] = (byte)(var & 0xFF);

        return array;
    }
}
