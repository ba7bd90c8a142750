/*
 * Checks that the event cache keeps events in insertion order, moves a re-inserted event to the
 * end and drops the oldest once its maximum capacity is exceeded.
 */
package com.selvolix.robotframework.application;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import com.selvolix.robotframework.base.event.BatchEndEvent;
import com.selvolix.robotframework.base.event.BatchStartEvent;
import com.selvolix.robotframework.base.event.IEvent;

public class EventCacheTest {

    @Test
    public void reinsertionMovesToEndAndOldestRollsOut() {
        EventCache cache = new EventCache();
        cache.setMaxCapacity(2);
        IEvent a = new BatchStartEvent();
        IEvent b = new BatchEndEvent();
        // c is a separate BatchStartEvent; the event classes do not override equals, so it differs
        // from a by identity.
        IEvent c = new BatchStartEvent();
        cache.put(a);
        cache.put(b);
        // Putting a again does not add a second entry; it moves a behind b, giving [b, a].
        cache.put(a);
        assertEquals(Arrays.asList(b, a), new ArrayList<>(cache.view()));
        // A third distinct event exceeds capacity 2, so b, now the oldest, is dropped, leaving [a,
        // c].
        cache.put(c);
        assertEquals(Arrays.asList(a, c), new ArrayList<>(cache.view()));
        assertEquals(2, cache.getSize());
    }
}
