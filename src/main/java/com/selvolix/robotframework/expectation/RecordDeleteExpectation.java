/*
 * A record expectation for delete events that uses the base record comparison unchanged.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.robotframework.base.Record;
import com.selvolix.robotframework.base.event.RecordDeleteEvent;

public class RecordDeleteExpectation extends BaseRecordExpectation<RecordDeleteEvent> {

    public RecordDeleteExpectation(Record record) {
        super(record, "RecordDeleteExpectation");
    }

    @Override
    public boolean verify(RecordDeleteEvent event) {
        return super.verify(event);
    }
}
