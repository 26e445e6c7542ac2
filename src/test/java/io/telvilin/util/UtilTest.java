/*
 * Covers ConfigurationUtil, DateTimeUtil and MathUtil. A properties file must be written back as
 * soon as a value changes, timestamps are in seconds, time between counts only whole signed units,
 * and the earth distance must stay within 0.1% of a known geodesic.
 */
package io.telvilin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import org.apache.commons.configuration2.Configuration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilTest {
    @Test
    void configurationIsReadAndSavedAtOnceAndAMissingFileGivesNull(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("a.properties");
        Files.writeString(file, "name=first\n");
        Configuration configuration = ConfigurationUtil.getConfiguration(file.toString());
        assertEquals("first", configuration.getString("name"));
        // No save call follows setProperty: the file must already hold the new value, so the
        // configuration writes itself back.
        configuration.setProperty("name", "second");
        assertTrue(Files.readString(file).contains("name=second"), Files.readString(file));
        // A missing file gives null rather than an exception or a newly created file.
        assertNull(ConfigurationUtil.getConfiguration(dir.resolve("missing.properties").toString()));
    }

    @Test
    void timeStampIsInSecondsAndTimeBetweenCountsWholeUnits() {
        long now = System.currentTimeMillis() / 1000;
        // One second of slack covers the clock ticking between the two readings.
        assertTrue(Math.abs(Long.parseLong(DateTimeUtil.getTimeStamp()) - now) <= 1);
        LocalDateTime ten = LocalDateTime.of(2026, 12, 17, 10, 0);
        // 119 minutes counts as one hour, the partial hour dropped. Swapping the arguments gives
        // -1, so the result is signed and truncated toward zero.
        assertEquals(1, DateTimeUtil.getTimeBetween(ten, ten.plusMinutes(119), ChronoUnit.HOURS));
        assertEquals(-1, DateTimeUtil.getTimeBetween(ten.plusMinutes(119), ten, ChronoUnit.HOURS));
    }

    @Test
    void earthDistanceIsWithinATenthPercentOfTheGeodesic() {
        // Tian'anmen, Beijing to People's Square, Shanghai: 1,066,676 m on the WGS 84 ellipsoid.
        double distance = MathUtil.getEarthDistance(39.9087, 116.3975, 31.2304, 121.4737);
        // The allowed error, 1066.676 m, is 0.1% of the expected 1,066,676 m.
        assertEquals(1066676, distance, 1066.676);
        // Identical points must give exactly 0, compared with no tolerance.
        assertEquals(0, MathUtil.getEarthDistance(32.78463, 112.662441, 32.78463, 112.662441));
    }
}
