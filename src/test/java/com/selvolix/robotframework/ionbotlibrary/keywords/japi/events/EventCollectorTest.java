/*
 * Checks that the event collector hands back its events in arrival order once as many events have
 * arrived as requests were registered. It also checks that when the wait runs out first, it throws
 * with the events received so far in the message.
 */
package com.selvolix.robotframework.ionbotlibrary.keywords.japi.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

public class EventCollectorTest {

    @Test
    public void returnsEventsOnceAllRequestsAreAnswered() throws Exception {
        EventCollector<String> collector = new EventCollector<>();
        collector.addPendingRequest();
        collector.addPendingRequest();
        // Events come from a second thread, so getCollectedEvents has to block until both requests
        // are answered.
        Thread sender = new Thread(() -> {
            collector.collectEvent("a");
            collector.collectEvent("b");
        });
        sender.start();
        assertEquals(Arrays.asList("a", "b"), collector.getCollectedEvents(5000));
        sender.join();
    }

    @Test
    public void timesOutWhenFewerEventsArrive() {
        EventCollector<String> collector = new EventCollector<>();
        collector.addPendingRequest();
        collector.addPendingRequest();
        collector.collectEvent("a");
        // Two requests but only one event: after 200 ms the call throws and lists the one event
        // that did arrive.
        RuntimeException e = assertThrows(RuntimeException.class, () -> collector.getCollectedEvents(200));
        assertEquals("Timeout occurred (Received Events=[a])", e.getMessage());
    }
}
