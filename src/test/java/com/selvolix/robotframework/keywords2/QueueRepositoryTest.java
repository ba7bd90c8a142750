/*
 * Pins how determineRecId reads a record id from keyword arguments. Only the first or second
 * argument is examined, a single argument yields null, and the _Id suffix check is case-sensitive.
 * For a matching argument, the trimmed text after the equals sign is returned.
 */
package com.selvolix.robotframework.keywords2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class QueueRepositoryTest {

    @Test
    public void recIdIsTakenFromFirstOrSecondArgument() {
        assertEquals("42", QueueRepository.determineRecId("Trade_Id=42", "F", "1"));
        // Spaces around the name and the value are trimmed, so the result is 7.
        assertEquals("7", QueueRepository.determineRecId("queue1", " Order_Id = 7 ", "F", "1"));
        assertEquals("1", QueueRepository.determineRecId("A_Id=1", "B_Id=2"));
        // An argument without an equals sign is returned whole.
        assertEquals("Trade_Id", QueueRepository.determineRecId("Trade_Id", "x"));
        assertNull(QueueRepository.determineRecId("queue1", "F", "X_Id=3"));
        assertNull(QueueRepository.determineRecId("Trade_Id=42"));
        assertNull(QueueRepository.determineRecId("TRADE_ID=42", "F"));
    }
}
