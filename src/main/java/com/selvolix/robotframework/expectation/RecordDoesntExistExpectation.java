/*
 * A negative record check that never matches and instead remembers whether a matching record was
 * seen. failsOnTimeout reports that flag, so the check fails on timeout only if a matching record
 * appeared and no matching delete event followed.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.robotframework.base.Record;
import com.selvolix.robotframework.base.event.RecordDeleteEvent;
import com.selvolix.robotframework.base.event.RecordSupplyEvent;

public class RecordDoesntExistExpectation extends RecordExpectation {

    private boolean originalResult = false;

    public RecordDoesntExistExpectation(Record record) {
        super(record);
    }

    @Override
    public boolean verify(RecordSupplyEvent event) {
        if (!originalResult && super.verify(event)) {
            originalResult = true;
        }
        if(event instanceof RecordDeleteEvent && super.verify(event)){
            originalResult = false;
        }
        // Always false, so the wait runs on until its timeout.
        return false;
    }

    @Override
    public boolean failsOnTimeout() {
        return originalResult;
    }

    @Override
    public String toString() {
        return "Not expecting the following fields {" + super.toString() + "}";
    }
}
