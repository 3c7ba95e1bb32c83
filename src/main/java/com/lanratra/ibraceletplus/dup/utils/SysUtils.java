/*
 * Small static helpers: a month-name lookup by index, two constants passed through from
 * CommonAttributes, and an MD5 digest of a password as hex.
 */
package com.lanratra.ibraceletplus.dup.utils;

import com.lanratra.ibraceletplus.dup.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SysUtils {
    private static final int[] MONTH_DES = {
            R.string.month_1, R.string.month_2, R.string.month_3, R.string.month_4,
            R.string.month_5, R.string.month_6, R.string.month_7, R.string.month_8,
            R.string.month_9, R.string.month_10, R.string.month_11, R.string.month_12,
    };

    /**
     * Returns the string id of a month's name; month is 0 for January to 11 for December.
     */
    public static int getMonthDes(int month) {
        // An index outside 0 to 11 throws ArrayIndexOutOfBoundsException. For example, 2 gives
        // month_3.
        return MONTH_DES[month];
    }

    public static String getApiVersion() {
        return CommonAttributes.IPSVR_VERSION;
    }

    public static String getVID() {
        return CommonAttributes.VID;
    }

    /**
     * Returns the MD5 of the password's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String calcPasswordMd5(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff treats the byte as unsigned, so -1 prints "ff". %02x pads 0x0a to "0a",
                // which keeps the result at 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this only wraps a checked exception
            // that does not occur in practice.
            throw new IllegalStateException(e);
        }
    }
}
