package com.selvolix.robotframework.expectation;

import com.selvolix.robotframework.base.IReadableRecord;
import com.selvolix.robotframework.base.event.IEvent;

import java.util.List;

public interface IExpectationBase {
	public boolean verifyBase(Object event);

	/**
	 * The engine uses this only to decide whether to log an event that failed verification.
	 */
	public boolean canVerify(Object event);

	public IReadableRecord getRecord();

	public boolean isStrict();

	public String getLastEventReceived();
	
	/**
	 * When false, the engine drops this expectation on timeout instead of failing the test.
	 */
	public boolean failsOnTimeout();
	
	// may be useful to override if
	// expectation is to be matched
	// against the whole cache
	public boolean isToCheckAgainstTheWholeCache();

	public List<IEvent> getMatchedEvents();
	
	public String getFailedComparison();
}
