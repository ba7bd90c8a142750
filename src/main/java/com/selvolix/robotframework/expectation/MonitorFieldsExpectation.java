/*
 * A record expectation that asks to be checked against the whole cache, so the monitoring engine
 * keeps matching it against later events instead of stopping at its first match.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.robotframework.base.Record;
import com.selvolix.robotframework.base.event.RecordSupplyEvent;

public class MonitorFieldsExpectation extends BaseRecordExpectation<RecordSupplyEvent> {

    public MonitorFieldsExpectation(Record record) {
        super(record, "TrackingRecordFieldsExpectation");
    }

    @Override
    public boolean isToCheckAgainstTheWholeCache() {
        return true;
    }

}
