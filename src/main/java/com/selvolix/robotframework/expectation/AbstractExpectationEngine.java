/*
 * Base engine that matches bus-delivered events against a queue of expectations. handleEventAdd
 * drops events that filter rejects, caches the rest and passes each one to onEventAdd.
 * handleExpectationAdd queues each expectation and calls onExpectationAdd only once verifications
 * are switched on. Subclasses block on the shared barrier through acquire, with a default timeout
 * of 10000 ms, and wake a waiting thread through releaseBarrier.
 */
package com.selvolix.robotframework.expectation;

import com.google.common.eventbus.Subscribe;
import com.selvolix.jmix.logging.ILogger;
import com.selvolix.robotframework.application.IEventCache;
import com.selvolix.robotframework.base.IBarrier;
import com.selvolix.robotframework.base.MkvLibraryLogFactory;
import com.selvolix.robotframework.base.event.IEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class AbstractExpectationEngine {
	protected final ILogger logger;
	private final IBarrier barrier;
	protected final IEventCache cache;
	protected final List<IExpectationBase> expectations;
	protected final List<IEvent> matchingEvents;
	protected final List<IExpectationBase> matchingExpectations;
	/**
	 * Written by setDoVerifications and read on the bus thread in handleExpectationAdd. While it
	 * is false, new expectations are only queued.
	 */
	protected volatile boolean doVerifications;
	protected long timeOutMs;

	public AbstractExpectationEngine(IBarrier barrier, IEventCache eventCache) {
		this(barrier, eventCache, new ArrayList<>());
	}

	public AbstractExpectationEngine(IBarrier barrier, IEventCache eventCache, List<IExpectationBase> expectationBases) {
		this(new MkvLibraryLogFactory().createLogger(), barrier, eventCache, expectationBases);
	}

	public AbstractExpectationEngine(ILogger logger,IBarrier barrier, IEventCache eventCache, List<IExpectationBase> expectationBases) {
		this.logger = logger;
		this.cache = eventCache;
		// The given list is wrapped, not copied, so a caller that passes a list shares it with the
		// engine; single calls on it are synchronized.
		this.expectations = Collections.synchronizedList(expectationBases);
		this.matchingExpectations = new ArrayList<>();
		this.matchingEvents = new ArrayList<>();
		this.barrier = barrier;
		this.timeOutMs = 10000;
	}

	@Subscribe
	public void handleEventAdd(IEvent event) {
		logger.key(getClass().getSimpleName()).action("Received").token("Event",event)
				.token("CacheID",cache.hashCode()).token("Size",cache.getSize()).end();

		// A true result from filter drops the event; the default keeps every event.
		if(filter(event)) {
			logger.key(getClass().getSimpleName()).action("Filtered Out").token("Event",event).end();
			return;
		}

		logger.high().key(getClass().getSimpleName()).action("Cached").token("Event",event)
				.token("CacheID",cache.hashCode()).token("Size",cache.getSize()).end();
		// The event is cached before onEventAdd so that a subclass matching it can remove it from
		// the cache, while an unmatched event stays there for later checks.
		cache.put(event);
		onEventAdd(event);
	}
	protected abstract void onEventAdd(IEvent event);
	
	protected abstract void onExpectationAdd();
	
	protected boolean filter(IEvent event) {
		return false;
	}

	@Subscribe
	public void handleExpectationAdd(IExpectationBase expectationBase) {
		expectations.add(expectationBase);
		// Expectations queued while verifications are off are handled later, when
		// setDoVerifications(true) calls enableVerifications.
		if (doVerifications) {
			logger.key(getClass().getSimpleName()).action("Added").token("Expectation", expectationBase).token("Thread",Thread.currentThread().getName()).end();
			onExpectationAdd();
		}
		else {
			logger.key(getClass().getSimpleName()).action("Cached").token("Expectation", expectationBase).token("Thread",Thread.currentThread().getName()).end();
		}
	}

	/**
	 * Only switching on triggers processing; switching off just stops evaluation on later adds.
	 */
	public void setDoVerifications(boolean doVerifications) {
		this.doVerifications = doVerifications;
		if (doVerifications)
			enableVerifications();
	}
	
	protected abstract void enableVerifications();

	/**
	 * Returns false only when the barrier wait times out. An interrupt is printed and reported as
	 * true, so callers treat it like a release.
	 */
	protected boolean acquire() {
		logger.key(getClass().getSimpleName()).action("Acquiring").token("Barrier", barrier).token("Timeout (ms)",timeOutMs).token("Thread",Thread.currentThread().getName()).end();
		boolean releasedBeforeTimeout = true;
		try {
			releasedBeforeTimeout = barrier.await(timeOutMs);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return releasedBeforeTimeout;
	}

	protected void releaseBarrier() {
		logger.key(getClass().getSimpleName()).action("Releasing").token("Barrier",barrier).token("Thread",Thread.currentThread().getName()).end();
		barrier.release();
	}
	
	protected IEventCache getCache() {
		return cache;
	}
	
	protected List<IExpectationBase> getExpectations() {
		return expectations;
	}
	
	/**
	 * Applies to later acquire calls, in milliseconds.
	 */
	public void setTimeOut(long pTimeOut) {
		timeOutMs = pTimeOut;
	}
	
	protected boolean isVerificationsEnabled() {
		return doVerifications;
	}
}
