package com.selvolix.robotframework.application;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.robotframework.base.MkvLibraryLogFactory;
import com.selvolix.robotframework.base.event.IEvent;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A cache for Events.
 *
 * The Events are kept in insertion order; putting an event that is
 * already cached moves it to the end. When the maximum capacity is
 * exceeded the oldest event is dropped.
 *
 * Entries can be added or removed. The cache can only be
 * viewed in its entirety.
 */
public class EventCache implements IEventCache {
    private static final String LOGGER_KEY = "EventCache";
    private final Set<IEvent> events;
    private int maxCapacity;
    private final ILogger logger;

    public EventCache() {
        this(new MkvLibraryLogFactory().createLogger());
    }

    public EventCache(final ILogger logger) {
        this.logger = logger;
        this.maxCapacity = 100;
        this.events = new LinkedHashSet<>();
    }

    @Override
	public synchronized void put(final IEvent event) {
        // Removing first makes a repeated put move the event to the end, because LinkedHashSet.add
        // leaves an existing element in its old position.
        events.remove(event);
        events.add(event);
        // This loops rather than dropping one entry, so a lowered limit is reached on the next
        // put. For example, 100 events with the limit set to 90 drop 11 entries when a new one is
        // put.
        while (isCapacityExceeded()) {
            logger.key(LOGGER_KEY).action("Rolling Event Cache")
            	.token("Max Capacity Exceeded", maxCapacity).end();
            final Iterator<IEvent> iterator 
            	= events.iterator();
            // The iterator's first element is the oldest remaining insertion.
            iterator.next();
            iterator.remove();
        }
    }

    @Override
    public synchronized Collection<IEvent> view() {
        // Returns a copy, so callers can iterate while other threads put or remove.
        return new LinkedHashSet<>(events);
    }

    private boolean isCapacityExceeded() {
        return events.size() > maxCapacity;
    }

    @Override
    public synchronized void setMaxCapacity(final int maxCapacity) {
    	this.maxCapacity = maxCapacity;
    }

	@Override
	public synchronized void remove(final IEvent event) {
		events.remove(event);
	}

	@Override
	public synchronized void removeAll(final Collection<IEvent> toRemoveEvents) {
		events.removeAll(toRemoveEvents);
	}

	@Override
	public synchronized void removeAll(){
		events.clear();
	}
	
	@Override
	public synchronized int getSize(){
		return events.size();
	}
}
