/*
 * Frames a route number as ASCII text: '$', '+', the decimal digits of the number, then '*'.
 */
package com.tortafen.smartbus.serialport.devices;

import com.felhr.utils.HexData;
import com.tortafen.smartbus.common.DebugHelper;

public class RouteDisplayCmdHelper {
	
    public static byte[] getCmdToSerial(int line) {

    	byte[] newLineCMD;
        
        char[] tempChar = String.valueOf(line).toCharArray();
        
    	newLineCMD = new byte[tempChar.length + 3];
    	
    	newLineCMD[0] = '$';
    	newLineCMD[1] = '+';
    	for (int i = 0; i < tempChar.length; i++) {
    		newLineCMD[i + 2] = (byte) tempChar[i];
    	}
    	newLineCMD[newLineCMD.length - 1] = '*';

		DebugHelper.debugLog("RouteDisplayCmdHelper",  "oldLineCMD: " + HexData.hexToString(newLineCMD));
		
        return newLineCMD;
    }
}
