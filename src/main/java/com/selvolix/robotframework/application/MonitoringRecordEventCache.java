/*
 * Keeps events in an ArrayList in arrival order, duplicates included, capped at 100000 by dropping
 * the oldest on each put. Only RecordSupplyEvent instances count as monitored:
 * viewOfMonitoredEvents filters for them, and getSize reports their count rather than the total
 * stored. Every method that reads or changes the list synchronizes on the instance.
 */
package com.selvolix.robotframework.application;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.robotframework.base.MkvLibraryLogFactory;
import com.selvolix.robotframework.base.event.IEvent;
import com.selvolix.robotframework.base.event.RecordSupplyEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 * An {@link IMonitoringEventCache} implementation
 * that can monitor {@link RecordSupplyEvent}s
 * </pre>
 */
public class MonitoringRecordEventCache implements IMonitoringEventCache {
	private static final String LOGGER_KEY = "MonitoringRecordEventCache";
	private final List<IEvent> events;
	private int maxCapacity = 100000;
	private final ILogger logger;

	public MonitoringRecordEventCache() {
		this(new MkvLibraryLogFactory().createLogger());
	}

	public MonitoringRecordEventCache(final ILogger logger) {
		this.logger = logger;
		this.events = new ArrayList<>();
	}

	@Override
	public synchronized void put(final IEvent event) {
		// No prior removal, so putting the same event twice stores two entries.
		events.add(event);
		logger.key(LOGGER_KEY).action("Adding").token("Event", event).end();
		// Loops rather than removing once, because a lowered capacity may leave several surplus
		// entries. For example, with 5 stored and capacity set to 3, the next put makes 6 and
		// removes the 3 oldest.
		while (isCapacityExceeded()) {
			logger.key(LOGGER_KEY).action("Rolling Event Cache")
				.token("Max Capacity Exceeded", maxCapacity).end();
			final Iterator<IEvent> iterator = events.iterator();
			// Removes index 0, which shifts every remaining element down one place.
			iterator.next();
			iterator.remove();
		}
	}

	@Override
	public boolean isMonitoredEvent(final IEvent event) {
		// instanceof is false for null, so a null event can be stored but is never monitored.
		return event instanceof RecordSupplyEvent;
	}

	@Override
	public synchronized Collection<IEvent> view() {
		return new ArrayList<>(events);
	}

	@Override
	public synchronized Collection<IEvent> viewOfMonitoredEvents() {
		final List<IEvent> res = new ArrayList<>();
		for (final IEvent event : events) {
			if (isMonitoredEvent(event)) {
				res.add(event);
			}
		}
		return res;
	}

	private boolean isCapacityExceeded() {
		return events.size() > maxCapacity;
	}

	@Override
	public synchronized void setMaxCapacity(final int maxCapacity) {
		// Takes effect only at the next put; nothing is trimmed here.
		this.maxCapacity = maxCapacity;
	}

	@Override
	public synchronized void remove(final IEvent event) {
		// Removes only the first entry equal to the event; further duplicates stay.
		events.remove(event);
	}

	@Override
	public synchronized void removeAll() {
		events.clear();
	}

	@Override
	public synchronized void removeAll(final Collection<IEvent> toRemoveEvents) {
		events.removeAll(toRemoveEvents);
	}

	@Override
	public synchronized int getSize() {
		// Counts monitored events only. For example, three stored events with one
		// RecordSupplyEvent among them give 1. The filtered list is rebuilt on every call.
		return viewOfMonitoredEvents().size();
	}

}
