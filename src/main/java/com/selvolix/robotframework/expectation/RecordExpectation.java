/*
 * Plain record expectation for supply events, using the base comparison with the logger key
 * "RecordExpectation".
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.robotframework.base.Record;
import com.selvolix.robotframework.base.event.RecordSupplyEvent;

public class RecordExpectation extends BaseRecordExpectation<RecordSupplyEvent> {

    public RecordExpectation(Record record) {
        super(record, "RecordExpectation");
    }


}
