/*
 * Tests three parsers that turn an object into a ParsingResult holding a validity flag, the parsed
 * value and a precision, which is the count of digits after the decimal point. Input that cannot
 * be parsed gives an invalid result with a null value rather than an exception.
 */
package com.selvolix.robotframework.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TypeParser2Test {

    @Test
    public void integerParser() {
        IntegerTypeParser2 p = new IntegerTypeParser2();
        // Surrounding spaces are trimmed before parsing.
        assertEquals(Integer.valueOf(12), p.apply(" 12 ").getValue());
        assertTrue(p.apply("-3").isValid());
        // A value beyond int range is invalid, and so are decimals, blanks and null.
        for (Object bad : new Object[] {"1.5", "abc", "", "99999999999", null}) {
            ParsingResult<Integer> r = p.apply(bad);
            assertFalse(String.valueOf(bad), r.isValid());
            assertNull(r.getValue());
        }
    }

    @Test
    public void doubleParserCountsDigitsAfterPoint() {
        DoubleTypeParser2 p = new DoubleTypeParser2();
        ParsingResult<Double> r = p.apply("2.500");
        assertTrue(r.isValid());
        assertEquals(2.5, r.getValue(), 0);
        // Trailing zeros count: 2.500 has precision 3 even though the value is 2.5.
        assertEquals(3, r.getPrecision());
        assertEquals(0, p.apply("7").getPrecision());
        assertEquals(1, p.apply(" -0.5 ").getPrecision());
        assertFalse(p.apply("abc").isValid());
        assertFalse(p.apply("").isValid());
        assertFalse(p.apply(null).isValid());
    }

    @Test
    public void stringParserAcceptsAnything() {
        StringTypeParser2 p = new StringTypeParser2();
        assertEquals("12", p.apply(12).getValue());
        // Null is valid text and stays null, and the string parser gives precision 0 even for
        // 1.25.
        assertTrue(p.apply(null).isValid());
        assertNull(p.apply(null).getValue());
        assertEquals(0, p.apply("1.25").getPrecision());
    }
}
