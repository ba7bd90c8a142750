/*
 * Checks that the monitoring cache keeps every event in view, but counts in getSize and lists in
 * viewOfMonitoredEvents only the record supply events, in arrival order, and that removeAll clears
 * that count.
 */
package com.selvolix.robotframework.application;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import com.selvolix.jmix.subscribe.IRecordEvent;
import com.selvolix.mkv_wrappers.IMkvRecord;
import com.selvolix.robotframework.base.event.BatchEndEvent;
import com.selvolix.robotframework.base.event.BatchStartEvent;
import com.selvolix.robotframework.base.event.IEvent;
import com.selvolix.robotframework.base.event.RecordSupplyEvent;

public class MonitoringRecordEventCacheTest {

    @Test
    public void sizeCountsOnlyMonitoredEvents() {
        MonitoringRecordEventCache cache = new MonitoringRecordEventCache();
        IEvent s1 = supplyEvent("R1");
        IEvent s2 = supplyEvent("R2");
        cache.put(new BatchStartEvent());
        cache.put(s1);
        cache.put(s2);
        cache.put(new BatchEndEvent());
        // Of the four events put, only s1 and s2 count; the batch start and end events show only
        // in the full view.
        assertEquals(2, cache.getSize());
        assertEquals(4, cache.view().size());
        assertEquals(Arrays.asList(s1, s2), new ArrayList<>(cache.viewOfMonitoredEvents()));
        // After removeAll the monitored count falls back to zero.
        cache.removeAll();
        assertEquals(0, cache.getSize());
    }

    /**
     * Builds a RecordSupplyEvent from two dynamic proxies: the record answers getName with the
     * given name, the event answers getRecord with that record, and every other method returns
     * null.
     */
    private static IEvent supplyEvent(String name) {
        IMkvRecord record = (IMkvRecord) Proxy.newProxyInstance(IMkvRecord.class.getClassLoader(),
                new Class<?>[] {IMkvRecord.class}, (p, m, a) -> m.getName().equals("getName") ? name : null);
        IRecordEvent event = (IRecordEvent) Proxy.newProxyInstance(IRecordEvent.class.getClassLoader(),
                new Class<?>[] {IRecordEvent.class}, (p, m, a) -> m.getName().equals("getRecord") ? record : null);
        // The constructor therefore receives a null supply and a null type, which it stores
        // without calling them.
        return new RecordSupplyEvent(event);
    }
}
