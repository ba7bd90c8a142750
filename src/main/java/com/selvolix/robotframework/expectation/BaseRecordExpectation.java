/*
 * Expectation that a record supply event carries the expected field values. verify compares each
 * expected pair with the supplied value of the same field and collects every mismatch for
 * getFailedComparison. On success the event's record becomes this expectation's record.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.mkv.MkvSupply;
import com.selvolix.mkv.exceptions.MkvException;
import com.selvolix.mkv.helper.MkvSupplyUtils;
import com.selvolix.mkv_wrappers.IMkvType;
import com.selvolix.robotframework.base.IReadableRecord;
import com.selvolix.robotframework.base.MkvLibraryLogFactory;
import com.selvolix.robotframework.base.Pair;
import com.selvolix.robotframework.base.Record;
import com.selvolix.robotframework.base.event.RecordSupplyEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class BaseRecordExpectation<T extends RecordSupplyEvent> extends BaseExpectation<T> {

	protected final ILogger logger;
    private final String LOGGER_KEY; 
	protected final Record expected;
	/**
	 * Holds only the mismatches of the latest verify; copy-on-write, so iteration in
	 * getFailedComparison is not disturbed by a concurrent verify.
	 */
	protected List<PairComparison> failedPairComparisonList = new CopyOnWriteArrayList<>();
	
	public BaseRecordExpectation(Record record, String loggerKey) {
		this(new MkvLibraryLogFactory().createLogger(), record, loggerKey);
	}
	
	public BaseRecordExpectation(ILogger logger, Record record, String loggerKey) {
		super();
		this.logger = logger;
		this.expected = record;
		this.LOGGER_KEY = loggerKey;
	}

	/**
	 * Produces two lines: the expected pair of each mismatch after "Expected Values:", and the
	 * actual pairs after "Received Values:". With no mismatches, each line holds only its label.
	 */
	@Override
	public String getFailedComparison() {
		StringBuilder expectedValues = new StringBuilder("Expected Values: ");
		StringBuilder receivedValues = new StringBuilder("Received Values: ");
		
		for (PairComparison comparedPair : failedPairComparisonList) {
			expectedValues.append(comparedPair.getExpectedPair()).append(" ");
			receivedValues.append(comparedPair.getActualPair()).append(" ");
		}
		
		return expectedValues.toString().trim() + "\n" + receivedValues.toString().trim();
	}

	@Override
	public boolean verify(T event) {
		MkvSupply supply = event.getSupply();
		IMkvType type = event.getMkvType();

		logger.key(LOGGER_KEY).action("Verifying").token("Record", event.recordToString()).end();

		IReadableRecord recordFromEvent = convertToRecord(event);
		setLastEventReceived(recordFromEvent.toString());
		// Reset on each call so that only this event's mismatches remain.
		failedPairComparisonList.clear();

		boolean allValid = true;

		for (Pair pair : expected.get()) {
			// Fields are looked up by name in the event's type; a negative index means the type
			// lacks the field.
			int idx = type.getFieldIndex(pair.getField());

			if (idx >= 0) {
				try {
					PairComparison pairComp = new PairComparison(pair,makePair(supply,type,pair.getField(),idx));
					if (!pairComp.passes()) {
						allValid = false;
						failedPairComparisonList.add(pairComp);
					}
				}
				catch (MkvException e) {
					logger.key(LOGGER_KEY).action("Coudln't create PairComparison")
												 .token("Expected Pair",pair)
												 .token("Supply", MkvSupplyUtils.toString(supply))
												 .token("Actual", type.getName())
												 .throwable(e)
												 .end();
					allValid = false;
				}
			} else {
				allValid = false;
				logger.key(LOGGER_KEY).action("Field Not Found In Type")
											 .token("Field", pair.getField())
											 .token("Actual", type.getName())
											 .end();
				// The missing field is reported as received with the text "Field not supplied".
				failedPairComparisonList.add(new PairComparison(pair,new Pair(pair.getField(),"Field not supplied")));
			}
		}

		// Event fields that are not named in the expected record are ignored; every expected pair
		// must pass.
		if (allValid) {
			record = recordFromEvent;
			getMatchedEvents().add(event);
			logger.key(LOGGER_KEY).action("Match Found").token("Record", record).end();
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return expected.toString();
	}
}
