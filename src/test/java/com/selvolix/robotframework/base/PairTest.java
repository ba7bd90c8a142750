/*
 * Checks Pair.matches, where the expected pair carries the operator and precision and the actual
 * pair only a value: numbers compare by BigDecimal value, ~ and !~ after rounding half-up at the
 * expected precision, and anything else by string order.
 */
package com.selvolix.robotframework.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PairTest {

    private static boolean match(Object expected, String op, int precision, Object actual) {
        return new Pair("f", expected, op, precision).matches(new Pair("f", actual));
    }

    @Test
    public void numericOperators() {
        assertTrue(match(5, "==", 0, 5));
        // Integer 5 and Double 5.0 become BigDecimal "5" and "5.0", which compareTo treats as
        // equal, ignoring scale.
        assertTrue(match(5, "==", 0, 5.0));
        assertTrue(match(2.50, "==", 2, 2.5));
        assertFalse(match(5, "==", 0, 6));
        assertTrue(match(5, "!=", 0, 6));
        assertFalse(match(5, "!=", 0, 5.0));
        assertTrue(match(5, "<", 0, 4));
        assertFalse(match(5, "<", 0, 5));
        assertTrue(match(5, "<=", 0, 5));
        assertFalse(match(5, "<=", 0, 6));
        assertTrue(match(5, ">", 0, 6));
        assertFalse(match(5, ">", 0, 5));
        assertTrue(match(5, ">=", 0, 5L));
        assertFalse(match(5, ">=", 0, 4.99));
    }

    @Test
    public void approximateOperatorsRoundAtExpectedPrecision() {
        // At precision 2 the expected 2.5 becomes 2.50; 2.504 rounds half-up to 2.50 and 2.495 to
        // 2.50, but 2.505 rounds to 2.51.
        assertTrue(match(2.5, "~", 2, 2.504));
        assertTrue(match(2.5, "~", 2, 2.495));
        assertFalse(match(2.5, "~", 2, 2.505));
        assertTrue(match(5, "~", 0, 5.4));
        // At precision 0, 5.5 rounds half-up to 6, so it no longer matches 5.
        assertFalse(match(5, "~", 0, 5.5));
        assertFalse(match(2.5, "!~", 2, 2.504));
        assertTrue(match(2.5, "!~", 2, 2.51));
        // == does not round, so 2.504 differs from 2.5 even with precision 2.
        assertFalse(match(2.5, "==", 2, 2.504));
    }

    @Test
    public void nonNumbersCompareByStringForm() {
        assertTrue(match("abc", "~", 0, "abc"));
        assertTrue(match("abc", "==", 0, "abc"));
        assertTrue(match("abc", "!=", 0, "abd"));
        assertTrue(match("abc", "<", 0, "abb"));
        // When only one side is a Number, both compare as strings, so order is lexicographic: "9"
        // sorts after "10" and "1" before it.
        assertTrue(match("10", "==", 0, 10));
        assertTrue(match("10", ">", 0, 9));
        assertTrue(match(10, "<", 0, "1"));
    }

    @Test
    public void nullNeverMatchesAndUnknownOperatorFails() {
        for (String op : new String[] {"==", "!=", "<", "<=", ">", ">=", "~", "!~"}) {
            // A null on either side fails every operator, including the negated ones.
            assertFalse(op, match(1, op, 0, null));
            assertFalse(op, match(null, op, 0, 1));
        }
        assertFalse(new Pair("f", 1).matches(null));
        // The unknown operator is accepted when the pair is built and fails only when matches
        // reaches the switch.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> match(1, "<>", 0, 1));
        assertEquals("Unknown operator {<>}", e.getMessage());
    }
}
