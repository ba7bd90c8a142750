/*
 * Matches a supply event by exact, case-sensitive record name only and, on a match, stores the
 * event converted into a record.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.robotframework.base.event.RecordSupplyEvent;

public class RecordNameExpectation extends BaseExpectation<RecordSupplyEvent> {

    private final String expectedName;

    public RecordNameExpectation(String recordName) {
        this.expectedName = recordName;
    }

    @Override
    public boolean verify(RecordSupplyEvent event) {
        boolean res = event.getRecordName().equals(expectedName);
        if(res){
            this.record = convertToRecord(event);
        }
        return res;
    }

    @Override
    public String toString() {
        // Shows just the expected name.
        return expectedName;
    }
}
