package io.telvilin.util;

import com.fasterxml.jackson.databind.ObjectMapper;

public class SystemUtil {
    /**
     * One shared mapper with Jackson's defaults, so a reply that does not fit its model fails to parse.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    private SystemUtil() {
    }

    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }
}
