/*
 * Checks that the time parser turns a whole number followed by s or ms, with an optional space,
 * into milliseconds, and rejects anything else with one fixed message naming the input.
 */
package com.selvolix.robotframework.ionbotlibrary.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class TimeParserTest {

    private final TimeParser parser = new TimeParser();

    @Test
    public void parsesSecondsAndMilliseconds() {
        // Seconds are multiplied by 1000; milliseconds are returned as written.
        assertEquals(1000, parser.parse("1s"));
        assertEquals(9000, parser.parse("9 s"));
        assertEquals(1300, parser.parse("1300ms"));
        assertEquals(2120, parser.parse("2120 ms"));
    }

    @Test
    public void rejectsOtherFormats() {
        // These cover another unit, a fraction, a sign, a missing number, a missing unit, an empty
        // string and trailing text.
        for (String bad : new String[] {"1m", "1.5s", "-1s", "s", "10", "", "1 s x"}) {
            IllegalArgumentException e = assertThrows(bad, IllegalArgumentException.class, () -> parser.parse(bad));
            assertEquals("Invalid time string {" + bad + "}. Valid time strings are 1s, 9 s, 1300ms, 2120 ms",
                    e.getMessage());
        }
    }
}
