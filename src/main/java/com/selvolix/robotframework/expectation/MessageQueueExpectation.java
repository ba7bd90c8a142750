/*
 * Checks a record supply event against the expected field/value pairs held by the base record
 * expectation, optionally only for events whose record name equals a given id. Each expected field
 * is looked up by index in the event's type, turned into an actual pair read from the supply, and
 * compared through PairComparison. Every failing comparison is gathered in
 * failedPairComparisonList so the failure can be reported later. When all pairs pass, the event's
 * record becomes the expectation's record.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.mkv.MkvSupply;
import com.selvolix.mkv.exceptions.MkvException;
import com.selvolix.mkv_wrappers.IMkvType;
import com.selvolix.robotframework.base.IReadableRecord;
import com.selvolix.robotframework.base.Pair;
import com.selvolix.robotframework.base.Record;
import com.selvolix.robotframework.base.event.RecordSupplyEvent;

public class MessageQueueExpectation extends BaseRecordExpectation<RecordSupplyEvent> {

    private static final String LOGGER_KEY = "MessageQueueExpectation";
    /**
     * Record name an event must carry to be checked; null means events of any name are checked.
     */
    private final String recId;

    public MessageQueueExpectation(Record record) {
        this(record, null);
    }

    public MessageQueueExpectation(Record record, String RecId) {
        super(record, LOGGER_KEY);
        this.recId = RecId;
    }

    @Override
    public boolean verify(RecordSupplyEvent event) {
        final MkvSupply supply = event.getSupply();
        IMkvType type = event.getMkvType();
        logger.key(LOGGER_KEY)
                .action("Verifying")
                .token("Record", event.recordToString())
                .end();

        IReadableRecord recordFromEvent = convertToRecord(event);

        // A named expectation ignores events for other records and returns false before the
        // failure list or last-event text is touched, so results from an earlier matching event
        // stay as they were.
        if (recId != null) {
            if (!event.getRecordName().equals(recId)) {
                logger.key(LOGGER_KEY)
                        .action("Verifying - Skipped Record")
                        .token("Record To Check", recId)
                        .token("Record Received", event.getRecordName())
                        .end();
                return false;
            } else {
                setLastEventReceived("_Id = {" + recId + "} " + recordFromEvent.toString());
            }
        } else {
            setLastEventReceived(recordFromEvent.toString());
        }
        // Cleared for each checked event so the list describes only the latest event, not earlier
        // ones.
        failedPairComparisonList.clear();

        boolean allValid = true;
        for (Pair pair : expected.get()) {
            int idx = type.getFieldIndex(pair.getField());
            // A negative index means the type has no such field; it counts as a failure with
            // "Field not supplied" as the actual value, and checking goes on so every missing
            // field ends up in the list.
            if (idx < 0) {
                allValid = false;
                logger.key(LOGGER_KEY)
                        .action("Field Not Found In Type")
                        .token("Field", pair.getField())
                        .token("Actual", type.getName())
                        .end();
                failedPairComparisonList.add(new PairComparison(pair, new Pair(pair.getField(), "Field not supplied")));
                continue;
            }

            PairComparison pairComp;
            try {
                pairComp = new PairComparison(pair, makePair(supply, type, pair.getField(), idx));
            } catch (MkvException e) {
                allValid = false;
                e.printStackTrace();
                // A field the supply cannot provide is reported the same way as a field the type
                // lacks.
                failedPairComparisonList.add(new PairComparison(pair, new Pair(pair.getField(), "Field not supplied")));
                continue;
            }

            if (!pairComp.passes()) {
                allValid = false;
                failedPairComparisonList.add(pairComp);
            }
        }

        // record is replaced only when every pair passed, so it always holds the last full match.
        if (allValid) {
            record = recordFromEvent;
            logger.key(LOGGER_KEY)
                    .action("Match Found")
                    .token("Record", record)
                    .end();
        }

        return allValid;
    }

    /**
     * Return a string representation for the expectation, customized to MessageQueue usecase
     */
    @Override
    public String toString() {
        // Uses the same id prefix as the last event received, so the expectation and the event
        // read alike side by side.
        if (recId != null)
            return "_Id = {" + recId + "} " + super.toString();
        else
            return super.toString();
    }
}
