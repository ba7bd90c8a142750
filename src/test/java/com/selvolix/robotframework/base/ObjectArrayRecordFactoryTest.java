/*
 * Checks how the factory turns a flat argument array into typed pairs: each field is followed
 * either by a value, or by an operator and a value, and malformed arrays fail with one message.
 */
package com.selvolix.robotframework.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.selvolix.robotframework.exception.FailureException;

public class ObjectArrayRecordFactoryTest {

    private final ObjectArrayRecordFactory factory = new ObjectArrayRecordFactory();

    @Test
    public void createsTypedPairsWithOperatorAndPrecision() {
        // In the expected results, an element that is an operator symbol takes the next element as
        // its value; otherwise the element itself is the value, under ~ with precision 0.
        Record record = factory.create(new Object[] {
                "F1", "5", "F2", ">=", "2.50", "F3", "!~", "abc", "F4", "1.5d", "F5", "==", 7, "F6", "2F"});
        List<Pair> pairs = new ArrayList<>(record.get());
        assertEquals(6, pairs.size());
        assertPair(pairs.get(0), "F1", 5, "~", 0);
        // "2.50" becomes Double 2.5 with precision 2, from its two written decimals, which a later
        // ~ comparison rounds at.
        assertPair(pairs.get(1), "F2", 2.5, ">=", 2);
        assertPair(pairs.get(2), "F3", "abc", "!~", 0);
        // "1.5d" and "2F" stay strings, although Double.valueOf would accept both, so the
        // factory's rule for numbers is narrower than Java's parser.
        assertPair(pairs.get(3), "F4", "1.5d", "~", 0);
        // A value that is already an Integer passes through unchanged.
        assertPair(pairs.get(4), "F5", 7, "==", 0);
        assertPair(pairs.get(5), "F6", "2F", "~", 0);

        // An empty array yields a record with no pairs, not an error.
        assertEquals(0, factory.create(new Object[0]).get().size());
    }

    @Test
    public void incompleteConditionIsWrongSyntax() {
        // Each array ends mid-condition, either a field with nothing after it or an operator with
        // no value, and each must fail with a message ending in the array's Arrays.toString form.
        for (Object[] args : new Object[][] {{"F1"}, {"F1", "=="}, {"F1", "1", "F2"}, {"F1", "1", "F2", "<"}}) {
            FailureException e = assertThrows(FailureException.class, () -> factory.create(args));
            assertTrue(e.getMessage(), e.getMessage().endsWith("Wrong condition syntax:" + java.util.Arrays.toString(args)));
        }
    }

    private static void assertPair(Pair pair, String field, Object value, String op, int precision) {
        assertEquals(field, pair.getField());
        assertEquals(value, pair.getValue());
        assertEquals(op, pair.getOperator().toString());
        assertEquals(precision, pair.getOperator().getPrecision());
    }
}
