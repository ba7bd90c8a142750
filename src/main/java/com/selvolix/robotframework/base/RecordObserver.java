/*
 * Turns subscription callbacks into events posted on a Guava EventBus. Adds and updates become
 * RecordSupplyEvents, a delete becomes a RecordDeleteEvent followed by a PublishEvent, and the
 * start and end of a download become batch start and batch end events. Adds and updates are posted
 * only if the optional Pair predicate matches some pair of the record image; deletes are never
 * filtered. Each callback is logged with the current thread's name, and the start of a download
 * releases the barrier.
 */
package com.selvolix.robotframework.base;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.eventbus.EventBus;
import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.subscribe.IError;
import com.selvolix.jmix.subscribe.IRecordEvent;
import com.selvolix.jmix.subscribe.ISubscriptionObserverExt;
import com.selvolix.robotframework.base.event.BatchEndEvent;
import com.selvolix.robotframework.base.event.BatchStartEvent;
import com.selvolix.robotframework.base.event.PublishEvent;
import com.selvolix.robotframework.base.event.RecordDeleteEvent;
import com.selvolix.robotframework.base.event.RecordSupplyEvent;
import com.selvolix.robotframework.expectation.BaseExpectation;

public class RecordObserver implements ISubscriptionObserverExt {
    private static final String LOGGER_KEY = "RecordObserver";
    protected final ILogger logger;
    private final EventBus bus;
    /**
     * Null disables filtering; otherwise a record passes if any one of its pairs matches.
     */
    private final Predicate<Pair> filter;
    /**
     * Shared with subclasses, which may release it at a different point in the download.
     */
    protected final IBarrier barrier;
    
    public RecordObserver(EventBus bus, IBarrier barrier, Predicate<Pair> filter) {
        this(new MkvLibraryLogFactory().createLogger(), bus, barrier, filter);
    }

    public RecordObserver(ILogger logger, EventBus bus, IBarrier barrier, Predicate<Pair> filter) {
        this.logger = logger;
        this.bus = bus;
        this.barrier = barrier;
        this.filter = filter;
    }

    private void LogRecordEvent(String eventName, IRecordEvent event) {
        logger.key(LOGGER_KEY).action("Report")
                .token("Event", eventName)
                .token("Record", event.getRecord().getName())
                .token("Thread", Thread.currentThread().getName())
                .end();
    }
    
    @Override
    public void onRecordUpdate(IRecordEvent event) {
        LogRecordEvent("Record Update",event);
        // The record image is built here only to test the filter; putInCache builds its event
        // again from the raw event.
        if (accepts(event))
            putInCache(event);
    }

    @Override
    public void onRecordDelete(IRecordEvent event) {
        LogRecordEvent("Record Delete",event);
        putDelInCache(event);
    }

    @Override
    public void onRecordAdd(IRecordEvent event) {
        LogRecordEvent("Record Add",event);
        if (accepts(event))
            putInCache(event);
    }

    @Override
    public void onDownloadBegin() {
        logger.key(LOGGER_KEY).action("Download Begin")
                .token("Thread", Thread.currentThread().getName())
                .end();
        final BatchStartEvent event = new BatchStartEvent();
        notifyEvent(event);
        // lets the waiting keyword continue once the download has begun
        barrier.release();        
    }
    
    protected boolean accepts(IRecordEvent event) {
        // Iterables.any stops at the first matching pair; when a filter is set, a record with no
        // pairs is rejected.
        return filter == null || Iterables.any(toRecord(event).get(), filter);
    }

    // the event's image as a Record, built as the record expectations build it
    static Record toRecord(IRecordEvent event) {
        // Reuses the expectations' conversion, so the filter sees the same pairs that expectations
        // compare, and casts the result to Record.
        return (Record) BaseExpectation.convertToRecord(new RecordSupplyEvent(event));
    }

    protected void putInCache(IRecordEvent event) {
        final RecordSupplyEvent supplyEvent = new RecordSupplyEvent(event);        
        notifyEvent(supplyEvent);
    }
    
    private void putDelInCache(IRecordEvent event) {
        final RecordDeleteEvent deleteEvent = new RecordDeleteEvent(event);
        final PublishEvent pubEvt = new PublishEvent(event,false);
        // Posted in this order, so subscribers receive the removal before the publish event.
        notifyEvent(deleteEvent);
        notifyEvent(pubEvt);
    }    
    
    void notifyEvent(Object event) {
      // Every event this observer produces leaves through this single bus.post call.
      bus.post(event);
    }
    
    @Override
    public void onError(IError error) {
    }

    @Override
    public void onDownloadEnd() {
        logger.key(LOGGER_KEY).action("Download End")
                .token("Thread", Thread.currentThread().getName())
                .end();
        final BatchEndEvent event = new BatchEndEvent();
        // Unlike onDownloadBegin, the end of a download does not touch the barrier here.
        notifyEvent(event);              
    }

}
