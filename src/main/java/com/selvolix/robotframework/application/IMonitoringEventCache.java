package com.selvolix.robotframework.application;

import com.selvolix.robotframework.base.event.IEvent;

import java.util.Collection;

/**
 * <pre>
 * An {@link IEventCache} specialization that can monitor {@link IEvent}s
 * </pre>
 */
public interface IMonitoringEventCache extends IEventCache {
	/**
	 * Returns all monitored events, if any, that have been cached so far.
	 * 
	 * @return a view of monitored event in the cache, empty if none found
	 */
	Collection<IEvent> viewOfMonitoredEvents();
	
	/**
	 * Returns whether or not this event is a monitored event.
	 * 
	 * @param event an event
	 */
	boolean isMonitoredEvent(IEvent event);
}
