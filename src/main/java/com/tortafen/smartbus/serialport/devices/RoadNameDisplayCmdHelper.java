/*
 * Builds one command frame for a serial road-name display. The frame holds a start byte, the
 * address digits, an animation letter, four effect bytes, the Big5-encoded text and a stop byte,
 * followed by an XOR checksum. prepareDiaplayCmd fills the shared cmdList in that order, and
 * getCmdToSerial copies the list into a byte array. Both methods use the same list, so building
 * two frames at once on one instance would mix their bytes.
 */
package com.tortafen.smartbus.serialport.devices;

import com.felhr.utils.HexData;
import com.tortafen.smartbus.common.DebugHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RoadNameDisplayCmdHelper {

	private final String TAG = getClass().getSimpleName();
	
	//Debug用
	private final boolean DEBUG = false;
	
	//封包開頭byte
	private final byte START_BYTE = 0x01;
	
	//封包結尾byte
	private final byte STOP_BYTE = 0x02;

	//Singleton instance
	private static RoadNameDisplayCmdHelper mInstance;
	
	/**
	 * Holds the frame being built. Each prepareDiaplayCmd call clears and refills it, so it only
	 * ever holds the latest frame.
	 */
	private List<Byte> cmdList = new ArrayList<Byte>();
    
	public RoadNameDisplayCmdHelper() {
    }
	
    /**
     * Creates the shared instance on first use. The constructor is also public, so other instances
     * with their own buffers can exist.
     */
    public static RoadNameDisplayCmdHelper getInstance() {
        if (mInstance == null) {
        	mInstance = new RoadNameDisplayCmdHelper();
        }
        return mInstance;
    }
    
    /**
     * Rebuilds the frame and then unboxes the list into a new array, so later builds do not change
     * an array already returned.
     */
    public byte[] getCmdToSerial(int addressA, char anim, boolean IsForeverStop, int second, boolean IsFlashing, String displayText) {
    	
    	
    	prepareDiaplayCmd(addressA, anim, IsForeverStop, second, IsFlashing, displayText);

    	if (this.cmdList.size() != 0) {
    		byte[] byteArray = new byte[this.cmdList.size()];

        	int i = 0;
        	for(Byte temp : cmdList){
        		byteArray[i++] = temp;
        	}

    		DebugHelper.debugLog(TAG,  "oldCMD: " + HexData.hexToString(byteArray));
        	
            return byteArray;
    	} else {
    		return null;
    	}

    }

	private void setAddress(int addA) {
		if (addA > 9) {
			this.cmdList.add((byte)0x30);
		} else {
			// For addresses 0 to 9 the address is sent as two ASCII digits; address 5 gives 0x30
			// 0x35, which is "05".
			this.cmdList.add((byte)0x30);
			byte temp = (byte) (0x30 + addA);
			this.cmdList.add(temp);
			showLog("setAddress A", temp);
		}
	}

	private void setAnimCmd(char mCmd) {
		// Only the characters 'A' to 'D' are written. Any other character adds no byte, which
		// makes the frame one byte shorter.
		if (mCmd >= 0x41 && mCmd <= 0x44) {
	    	byte temp = (byte)mCmd;
	    	this.cmdList.add(temp);
	    	showLog("setAnimCmd ", temp);
		}
	}
	
	private void setStopOrFlashingCmd(boolean mCmd) {
		if (!mCmd) {
			this.cmdList.add((byte)0x30);
		} else {
			this.cmdList.add((byte)0x31);
		}	
	}

	private void setDisplaySecond(int mCmd) {
		// Seconds are sent as a single ASCII hex-style digit: 7 gives 0x37 ('7'), and 12 gives
		// 0x37 + 12 = 0x43 ('C').
		if (mCmd <= 9) {
			byte temp = (byte) (0x30 + mCmd);
			this.cmdList.add(temp); 
		} else {
			byte temp = (byte) (0x37 + mCmd);
			this.cmdList.add(temp); 
		}
	}

	/**
	 * The effect field is four bytes in a fixed order: the stop flag, the seconds digit, the
	 * flashing flag, then a constant '0'.
	 */
	private void setEffectCmd(boolean IsForeverStop, int second, boolean IsFlashing) {
		setStopOrFlashingCmd(IsForeverStop);
		setDisplaySecond(second);
		setStopOrFlashingCmd(IsFlashing);
		this.cmdList.add((byte)0x30);
	}

	private void setDisplayText(String text) {

		byte[] bytes;
		try {
			// If the Big5 charset is unavailable, the text is left out, but the frame still gets
			// its stop byte and checksum.
			bytes = text.getBytes("Big5");
			
			for(byte b : bytes) {
				this.cmdList.add(b);
			}
			
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}

	}
	
	private void setCheckSum(){
        // Folds every byte so far into one value with XOR, including the start and stop bytes. The
        // checksum is appended after this loop.
        byte bccSum = 0;
        for (Byte temp: cmdList) {
        	bccSum = (byte) (bccSum ^ temp);
        }
        this.cmdList.add(bccSum);
        showLog("setCheckSum ", bccSum);
	}

	public void prepareDiaplayCmd(int addressA, char anim, boolean IsForeverStop, int second, boolean IsFlashing, String displayText) {
		
		// Clearing first keeps bytes from the previous frame out of this one.
		this.cmdList.clear();
		
		this.cmdList.add(START_BYTE);
		
		//Address
		setAddress(addressA);

		//Anim
		setAnimCmd(anim);
		
		//Effect
		setEffectCmd(IsForeverStop, second, IsFlashing);

		//Display text
		setDisplayText(displayText);
		
		this.cmdList.add(STOP_BYTE);

		// Must run after the stop byte is added, because the checksum covers that byte.
		setCheckSum();

	}
	
	private byte convertChartobyte(char c){
		byte b = (byte)((int)c & 0x00ff);

		return b;
	}
	
	private void showLog(String msg, byte cmd) {
		if (DEBUG) {		
			String hexString = Integer.toHexString(cmd & 0x0000000f);
			DebugHelper.debugLog(TAG,  "RoadNameDisplayCmdHelper " + msg + " : " + hexString);
		}
	}

}
