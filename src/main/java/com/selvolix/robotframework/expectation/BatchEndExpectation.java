/*
 * Expectation met by any BatchEndEvent: verify only logs and returns true, so the event type alone
 * decides the match.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.robotframework.base.MkvLibraryLogFactory;
import com.selvolix.robotframework.base.event.BatchEndEvent;

public class BatchEndExpectation extends BaseExpectation<BatchEndEvent>{
	private static final String LOGGER_KEY = "BatchEndExpectation";
	private final ILogger logger;
	
	public BatchEndExpectation() {
		this(new MkvLibraryLogFactory().createLogger());
	}
	
	public BatchEndExpectation(ILogger logger) {
		this.logger = logger;
	}

	/**
	 * Events of other types fail through verifyBase.
	 */
	@Override
	public boolean verify(BatchEndEvent event) {
		logger.key(LOGGER_KEY).action("Batch End Verified").end();
		return true;
	}

}
