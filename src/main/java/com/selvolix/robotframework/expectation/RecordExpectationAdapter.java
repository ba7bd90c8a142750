/*
 * Exposes an expectation's current record as a readable record by forwarding every read to
 * getRecord at call time, so it reflects whatever record the expectation holds when read rather
 * than when the adapter was built.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.mkv_wrappers.IMkvType;
import com.selvolix.robotframework.base.IReadableRecord;
import com.selvolix.robotframework.base.Record;

/**
 * Adapter for IExpectationBase to IReadableRecord
 */
public final class RecordExpectationAdapter extends Record implements IReadableRecord {

    private final IExpectationBase expectationBase;

    public RecordExpectationAdapter(IExpectationBase iExpectationBase) {
        this.expectationBase = iExpectationBase;
    }

    @Override
    public Object getFieldValue(String field) {
         // Requires that the expectation already holds a record; only toString checks for null.
         return expectationBase.getRecord().getFieldValue(field);
    }
    @Override
    public String toString() {
        // Falls back to fixed text while the expectation has no record yet.
        String res = "Record not received yet";
        if (expectationBase.getRecord() != null)
            res = expectationBase.getRecord().toString();
        return res;
    }

    @Override
    public String getRecordName() {
        return expectationBase.getRecord().getRecordName();
    }

    @Override
    public String getRecordTypeName() {
        return expectationBase.getRecord().getRecordTypeName();
    }

    @Override
    public IMkvType getRecordType() {
        return expectationBase.getRecord().getRecordType();
    }
}
