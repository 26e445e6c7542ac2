/*
 * Checks that RongLianUtil builds its signature and Authorization values from
 * config/ronglian.properties. It also checks that sendSMS succeeds against the RongLianStub
 * program only while the autotoken matches the one the stub reads.
 */
package io.telvilin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RongLianUtilTest {
    @Test
    void sigAndAuthorizationComeFromTheSettings() {
        assertTrue(RongLianUtil.init("config/ronglian.properties"));
        // Both values depend only on the settings and the timestamp string passed in, so the
        // expected strings can be fixed.
        assertEquals("387E98C2738ECE7B82E40E543DC0A765", RongLianUtil.getSigParameter("20261217120000"));
        assertEquals("c3R1YmFjY291bnRzaWQ6MjAyNjEyMTcxMjAwMDA=", RongLianUtil.getAuthorization("20261217120000"));
    }

    @Test
    void sendSMSReachesTheServerOnlyWithTheRightToken(@TempDir Path dir) throws Exception {
        File output = dir.resolve("stub.out").toFile();
        // 8883 must match the port of baseurl in config/ronglian.properties, because the stub
        // takes its listening port from there and Stub.start waits on this one.
        Process stub = Stub.start("stubs/RongLianStub.java", 8883, output);
        try {
            assertTrue(RongLianUtil.init("config/ronglian.properties"));
            assertTrue(RongLianUtil.sendSMS("13800000000", "4821", "5"));
            // The stub prints one line for each SMS it accepts. The two values passed after the
            // phone number form the datas array in the same order.
            assertTrue(Files.readString(output.toPath()).contains("SMS to=13800000000 templateId=1 datas=[\"4821\",\"5\"]"));

            Path wrong = dir.resolve("wrong.properties");
            // The stub keeps reading the original file, so only this copy gets the wrong
            // autotoken. The sig RongLianUtil computes then no longer matches, the stub replies
            // with a non-zero statusCode, and sendSMS is expected to return false.
            Files.writeString(wrong, Files.readString(Path.of("config/ronglian.properties")).replace("autotoken=stubautotoken", "autotoken=wrong"));
            RongLianUtil.init(wrong.toString());
            assertFalse(RongLianUtil.sendSMS("13800000000", "4821", "5"));
        } finally {
            // The stub is stopped in finally even when an assertion fails, so the port is free for
            // the next run.
            stub.destroy();
        }
    }
}
