/*
 * Expectation that scans the whole event cache and consumes the first event that the subclass's
 * eventMatches accepts.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.robotframework.application.IEventCache;
import com.selvolix.robotframework.base.event.IEvent;

public abstract class BaseGlobalCacheExpectation<T> extends BaseExpectation<T> implements IExpectation<T> {

	@Override
	public final boolean isToCheckAgainstTheWholeCache() {
		return true;
	}

	/**
	 * Clears earlier matches, then removes and records only the first match and returns at once;
	 * when nothing matches, the cache is left as it was.
	 */
	public final boolean verify(IEventCache cache) {
		getMatchedEvents().clear();
		for (IEvent event : cache.view()) {
			if (eventMatches(event)) {
				cache.remove(event);
				getMatchedEvents().add(event);
				return true;
			}
		}
		return false;
	}
	
	protected abstract boolean eventMatches(IEvent event);
}
