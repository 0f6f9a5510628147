package com.renrifen.smartlock.Utils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Parameter text of the protocol travels as Unicode (UTF-16, little endian, no BOM).
 */
public class CodeUtil {
    private static final Charset UNICODE = Charset.forName("UTF-16LE");

    public static byte[] UTF8ToUnicode(String text) {
        return text.getBytes(UNICODE);
    }

    public static String UnicodeToUTF8(ByteBuffer buffer) {
        return UNICODE.decode(buffer).toString();
    }
}
