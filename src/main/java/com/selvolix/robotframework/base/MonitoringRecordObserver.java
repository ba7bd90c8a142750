package com.selvolix.robotframework.base;

import com.google.common.base.Predicate;
import com.google.common.eventbus.EventBus;
import com.selvolix.jmix.subscribe.IRecordEvent;
import com.selvolix.robotframework.base.event.BatchStartEvent;
import com.selvolix.robotframework.base.event.MonitoringRecordSupplyEvent;
import com.selvolix.robotframework.base.event.RecordSupplyEvent;

/**
 * Observer that notifies monitoring supply events and batch starts
 * to be used later for expectation check
 */
public class MonitoringRecordObserver extends RecordObserver {
	
	public MonitoringRecordObserver(EventBus pBus,
			IBarrier pBarrier, Predicate<Pair> pPredicate) {
		super(pBus,pBarrier, pPredicate);
	}

	/**
	 * Puts the event in the cache
	 * @param event
	 */
	@Override
	protected void putInCache(IRecordEvent event) {
		
		// Events are not cached here. Each update is wrapped as a monitoring supply event and
		// published, leaving storage and checks to the listeners on the bus.
		final RecordSupplyEvent supplyEvent = new MonitoringRecordSupplyEvent(event);
		notifyEvent(supplyEvent);
	}
	
    @Override
    public void onDownloadBegin() {
    	// A BatchStartEvent is published each time a download begins.
    	final BatchStartEvent event = new BatchStartEvent();
        notifyEvent(event);

    }	

}
