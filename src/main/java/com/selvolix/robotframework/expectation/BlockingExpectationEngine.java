/*
 * Engine that satisfies expectations strictly in queue order, blocking the calling thread until
 * the head expectation matches. The waiting thread checks the head against the cache, then waits
 * on the barrier. An incoming event that matches the head releases the barrier, and the waiter
 * then checks the new head. On timeout the head is either dropped, or the queue and cache are
 * emptied and a FailureException is thrown.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.robotframework.application.IEventCache;
import com.selvolix.robotframework.base.IBarrier;
import com.selvolix.robotframework.base.event.IEvent;
import com.selvolix.robotframework.exception.FailureException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class BlockingExpectationEngine extends AbstractExpectationEngine{
	
	public BlockingExpectationEngine(IBarrier barrier, IEventCache eventCache) {
		this(barrier, eventCache, new ArrayList<>());
	}
	
	public BlockingExpectationEngine(IBarrier barrier, IEventCache eventCache, List<IExpectationBase> expectationBases) {
		super(barrier, eventCache, expectationBases);
	}
	
	@Override
	protected void onEventAdd(IEvent event) {
		// Runs whether or not verifications are enabled and checks only the new event against the
		// head; a match consumes both and wakes any waiting thread.
		if (!getExpectations().isEmpty() && verifyCurrentExpectation(Arrays.asList(event)).passed())
			releaseBarrier();
	}

	@Override
	protected void onExpectationAdd() {
		verifyNextExpectation();
	}

	/**
	 * Loops until a check passes. After each release or dropped head, the current head is checked
	 * again, and an empty queue passes at once through NullExpectation.
	 */
	protected void verifyNextExpectation() {
		VerifyResult verifyResult;
		do {
			verifyResult = verifyCurrentExpectation(getCache().view());
			if (!verifyResult.passed()) {
				boolean timedOut = !acquire();
				if (timedOut) {
					// Only heads that fail on timeout abort the run; any other head is removed and
					// the loop moves on.
					if (verifyResult.getExpectation().failsOnTimeout())
						throwExceptionOnTimeout();
					else
						removeExpectation(verifyResult.getExpectation());
				}
			}
		} while (!verifyResult.passed());
	}
	
	@Override
	protected void enableVerifications() {
		this.logger.key("BlockingExpectationEngine").action("Enabling Verifications").end();
		// Each call returns only after a head was consumed or the queue emptied, unless it throws.
		while (!getExpectations().isEmpty()) {
			verifyNextExpectation();
		}
	}

	protected void removeExpectation(IExpectationBase expectation) {
		getExpectations().remove(expectation);
	}
	
	/**
	 * Synchronized so the bus thread and the waiting thread never consume the head at the same
	 * time. For events [a, b, c] where b matches, b leaves the cache and the head leaves the
	 * queue. If none matches, c is inspected last and the result fails. No events means a failure.
	 */
	protected synchronized VerifyResult verifyCurrentExpectation(Collection<IEvent> events) {
		boolean isVerified = true;
		IExpectationBase currentExpectation = new NullExpectation();
		
		if (!getExpectations().isEmpty()) {
			currentExpectation = getExpectations().get(0);
			IEvent matchingEvent = null;
			
			for(IEvent event : events) {
				isVerified=currentExpectation.verifyBase(event);
				matchingEvent = event;
				if (isVerified)
					break;
			}
			
			if (matchingEvent != null) {
				if (isVerified) {
					removeExpectation(currentExpectation);
					getCache().remove(matchingEvent);
					logger.key("BlockingExpectationEngine").action("Expectation Verified").token("Expectation", currentExpectation).token("Matching Event",matchingEvent).end();
				} 
				else if (currentExpectation.canVerify(matchingEvent)) {
					logger.key("BlockingExpectationEngine").action("Expectation Not Verified").token("Expectation", currentExpectation).end();
				}
			} else {
				isVerified = false;
			}
		}
		return new VerifyResult(isVerified, currentExpectation);
	}

	
	/**
	 * The report describes the head expectation; the queue and cache are emptied before throwing
	 * so that later steps start with neither.
	 */
	public void throwExceptionOnTimeout() {
		logger.key(getClass().getSimpleName()).action("Test Failed Due To Unsatisfied Expectation").action("\n" + getExpectations().get(0).getFailedComparison())
										.token("\nLast Event Received", getExpectations().get(0).getLastEventReceived()).token("Thread", Thread.currentThread().getName()).end();
		String errorMessage = "Error: Test timed out.\n" +
								  "Unsatisfied expectation: " + getExpectations().get(0) + "\n" +
				 					getExpectations().get(0).getFailedComparison() + "\n" +
				 					"Last event received: " +  getExpectations().get(0).getLastEventReceived();
		getExpectations().clear();
		getCache().removeAll();
		throw new FailureException(errorMessage);
	}
}
