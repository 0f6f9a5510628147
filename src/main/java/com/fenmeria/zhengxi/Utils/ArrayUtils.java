/*
 * Turns bytes into uppercase hex, two characters per byte, and returns an empty string for null.
 */
package com.fenmeria.zhengxi.Utils;

public class ArrayUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // For example, byte -1 gives (b >> 4) & 0x0f = 15 and b & 0x0f = 15, which produces
            // "FF".
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }
}
