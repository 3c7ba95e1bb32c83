/*
 * Turns a string into the uppercase hex digits of its bytes, using a recursive int-to-hex
 * conversion that adds no zero padding.
 */
package com.lanratra.ibraceletplus.dup.utils;

public class StringToAscii {
    private static String toHexUtil(int n) {
        String rt = "";
        switch (n) {
            case 10: rt += "A"; break;
            case 11: rt += "B"; break;
            case 12: rt += "C"; break;
            case 13: rt += "D"; break;
            case 14: rt += "E"; break;
            case 15: rt += "F"; break;
            default:rt += n;
        }
        return rt;
    }
    /**
     * Recurses on n/16 and then appends the digit for n%16. Example: 255 gives toHex(15)=F
     * followed by F, so FF; 10 gives just A.
     */
    public static String toHex(int n) {
        StringBuilder sb = new StringBuilder();
        if (n / 16 == 0) {
			/* 商为0，直接输出一位十六进制数字 */
            return toHexUtil(n);
        } else {
			/* 递归,并将每次运算结果写入缓冲区 */
            String t = toHex(n / 16);
            int nn = n % 16;
            sb.append(t).append(toHexUtil(nn));
            return sb.toString();
        }

    }

    public static String parseAscii(String str) {
        StringBuilder sb = new StringBuilder();
        byte[] bs = str.getBytes();
        for (int i = 0; i < bs.length; i++) {
            // Masking with 0xFF keeps each byte in 0..255, so toHex never sees a negative value.
            // Bytes below 16 give a single digit, so the output length varies from byte to byte.
            sb.append(toHex(bs[i] & 0xFF));
        }

        return sb.toString();
    }
}
