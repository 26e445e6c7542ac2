package io.telvilin.util;

import org.apache.commons.codec.binary.Hex;

public class ConvertUtil {
    private ConvertUtil() {
    }

    /**
     * Upper-case hex, two digits a byte.
     */
    public static String byteToStr(byte[] bytes) {
        return Hex.encodeHexString(bytes, false);
    }
}
