/*
 * Writes debug-level log lines only while the static developer-mode flag is on, and skips null
 * tags or messages.
 */
package com.tortafen.smartbus.common;

import android.util.Log;

public class DebugHelper {
    /**
     * Starts true and nothing in this class changes it, so every non-null debugLog call reaches
     * Log.d.
     */
    private static boolean bDeveloperMode = true;

    public static boolean checkOpen() {
        return bDeveloperMode;
    }

    public static void debugLog(String TAG, String message) {
        if (TAG == null || message == null) {
            return;
        }

        boolean bOpen = checkOpen();
        if (bOpen) {
            Log.d(TAG, message);
        }
    }
}
