/*
 * Extends the observer to also log each received record into a Chain during a download. Adds skip
 * the filter and the log entry; updates still pass the inherited filter and then reach the same
 * overridden putInCache. The barrier is released at download end instead of at download start.
 * Each record adds its string form to the chain and, when the chain names fields, a compact image
 * of those fields' values.
 */
package com.selvolix.robotframework.base;

import com.google.common.base.Predicate;
import com.google.common.eventbus.EventBus;
import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.subscribe.IRecordEvent;
import com.selvolix.mkv.MkvSupply;
import com.selvolix.mkv_wrappers.IMkvType;
import com.selvolix.robotframework.base.event.BatchEndEvent;
import com.selvolix.robotframework.base.event.BatchStartEvent;
import com.selvolix.robotframework.base.event.RecordSupplyEvent;

public class RecordObserverSnapshot extends RecordObserver {

    private static final String LOGGER_KEY = "RecordObserverSnapshot";
    private final ILogger logger;

    private Chain chain;

    public RecordObserverSnapshot(EventBus bus, IBarrier barrier,
	    Predicate<Pair> filter, Chain chain) {
	this(new MkvLibraryLogFactory().createLogger(), bus, barrier, filter,
		chain);
    }

    public RecordObserverSnapshot(ILogger logger, EventBus bus,
	    IBarrier barrier, Predicate<Pair> filter, Chain chain) {
	super(logger, bus, barrier, filter);
	this.logger = logger;
	this.chain = chain;
    }

    @Override
    public void onRecordAdd(IRecordEvent event) {
	// Bypasses the inherited filter and log entry, so every added record reaches the chain.
	putInCache(event);
    }

    @Override
    public void onDownloadEnd() {
	logger.key(LOGGER_KEY).action("Download End")
		.token("Thread", Thread.currentThread().getName()).end();
	final BatchEndEvent event = new BatchEndEvent();
	notifyEvent(event);
	// Released only after the batch end is posted, so the waiting side resumes with the whole
	// download already in the chain.
	barrier.release();
    }

    @Override
    public void onDownloadBegin() {
	logger.key(LOGGER_KEY).action("Download Begin")
		.token("Thread", Thread.currentThread().getName()).end();
	final BatchStartEvent event = new BatchStartEvent();
	notifyEvent(event);
    }

    @Override
    protected void putInCache(IRecordEvent event) {
	RecordSupplyEvent supplyEvent = new RecordSupplyEvent(event);
	notifyEvent(supplyEvent);
	chain.addRecord(supplyEvent.recordToString());
	String[] fieldNames = chain.getFieldNames();
	if (fieldNames != null) {
	    MkvSupply supply = event.getSupply();
	    // Indexes are resolved once from the first record's type and reused for every later record
	    // in the chain.
	    if (chain.getCachedFieldIndexes() == null) {
		IMkvType type = event.getRecord().getMkvType();
		int[] cachedFieldIndexes = new int[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
		    cachedFieldIndexes[i] = type.getFieldIndex(fieldNames[i]);
		}
		chain.setCachedFieldIndexes(cachedFieldIndexes);
	    }
	    String image = "";
	    for (int idx : chain.getCachedFieldIndexes()) {
		try {
		    Object fieldValue = supply.getObject(idx);
		    // Each value is wrapped in braces, e.g. 5 and ABC give {5}{ABC}; a field whose read
		    // throws is left out, so the image gets fewer groups.
		    image += "{" + fieldValue.toString() + "}";
		} catch (Exception e) {
		    // field is in empty state - do nothing
		}
	    }
	    chain.addRecordImage(image);
	}
    }

}
