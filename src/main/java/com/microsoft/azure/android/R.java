package com.microsoft.azure.android;

/**
 * This class contains a reference to string.xml.
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int dummyString = 0x7f12003e;

        private string() {
        }
    }
}
