package com.selvolix.robotframework.application;

import com.selvolix.robotframework.base.event.IEvent;

import java.util.Collection;

/**
 * <pre>
 * A cache for Events.
 *
 * The Events are stored with the following structure:
 *
 * key: <i>insertion order</i> value: <i>event received</i>
 *
 * Entries can be added or removed. 
 * 
 * The cache can only be viewed in its entirety.
 * </pre>
 */
public interface IEventCache {

	/**
	 * Put the given event in the cache.
	 *
	 * @param event the event.
	 */
	void put(IEvent event);

	/**
	 * Get a copy of the whole cache.
	 *
	 * @return the cache.
	 */
	Collection<IEvent> view();

	/**
	 * Remove the given event from the cache.
	 *
	 * @param event the event to remove from the cache.
	 */
	void remove(IEvent event);

	/**
	 * Removes the given Events from the cache.
	 *
	 * @param toRemove the events to remove from the cache.
	 */
	void removeAll(Collection<IEvent> toRemove);

	/**
	 * Removes all Events from the cache.
	 */
	public void removeAll();

	/*
	 * Sets the maximum capacity of the cache.
	 */
	public void setMaxCapacity(int numberOfEvents);
	
	/**
	 * Returns how many events the cache holds now. The value passed to setMaxCapacity is set
	 * separately, and this interface does not say what put does once that limit is reached.
	 */
	int getSize();
}
