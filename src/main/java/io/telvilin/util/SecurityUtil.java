package io.telvilin.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.logging.log4j.LogManager;

public class SecurityUtil {
    /**
     * The name is the algorithm name passed to MessageDigest.getInstance.
     */
    public enum AlgorithmType {
        MD5
    }

    /**
     * Hex digest of the UTF-8 text, or null on failure.
     */
    public static String encrypt(String text, AlgorithmType algorithmType) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithmType.name());
            return ConvertUtil.byteToStr(messageDigest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return null;
        }
    }
}
