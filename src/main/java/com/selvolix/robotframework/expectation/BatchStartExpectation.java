/*
 * Expectation met by any BatchStartEvent: verify only logs and returns true, so the event type
 * alone decides the match.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.robotframework.base.MkvLibraryLogFactory;
import com.selvolix.robotframework.base.event.BatchStartEvent;

public class BatchStartExpectation extends BaseExpectation<BatchStartEvent> {
	private static final String LOGGER_KEY = "BatchStartExpectation";
	private final ILogger logger;
	
	public BatchStartExpectation() {
		this(new MkvLibraryLogFactory().createLogger());
	}
	
	public BatchStartExpectation(ILogger logger) {
		this.logger = logger;
	}

	/**
	 * Events of other types fail through verifyBase.
	 */
	@Override
	public boolean verify(BatchStartEvent event) {
		logger.key(LOGGER_KEY).action("Batch Start Verified").end();
		return true;
	}

}
