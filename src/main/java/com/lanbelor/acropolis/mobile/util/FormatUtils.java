/*
 * Formats byte counts as whole units and strips non-digit characters from text.
 */
package com.lanbelor.acropolis.mobile.util;

public final class FormatUtils {
    public static final FormatUtils INSTANCE = new FormatUtils();

    private FormatUtils() {
    }

    public final String formatSize(long size) {
        StringBuilder sb;
        String unit;
        // Integer division truncates, so 1536 gives "1 KB" and 1048575 gives "1023 KB". Negative
        // sizes fall into the bytes branch.
        if (size < 1024) {
            sb = new StringBuilder();
            sb.append(size);
            unit = " bytes";
        } else if (size < 1048576) {
            sb = new StringBuilder();
            sb.append(size / 1024);
            unit = " KB";
        } else if (size >= 1073741824) {
            sb = new StringBuilder();
            sb.append(size / 1073741824);
            unit = " GB";
        } else {
            sb = new StringBuilder();
            sb.append(size / 1048576);
            unit = " MB";
        }
        sb.append(unit);
        return sb.toString();
    }

    public final String extractDigits(String text) {
        if (text != null) {
            // Removes every character outside ASCII 0-9, so "(12) 3-45" becomes "12345".
            return new kotlin.text.Regex("[^0-9]").replace(text, "");
        }
        return null;
    }
}
