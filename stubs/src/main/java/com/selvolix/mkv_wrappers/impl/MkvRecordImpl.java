/* Stand-in for the MKV wrappers API (not the maker's code): wraps a record. */
package com.selvolix.mkv_wrappers.impl;

import com.selvolix.mkv.MkvDaemon;
import com.selvolix.mkv.MkvRecord;
import com.selvolix.mkv.MkvSupply;
import com.selvolix.mkv.events.MkvTransactionCallListener;
import com.selvolix.mkv.exceptions.MkvException;
import com.selvolix.mkv_wrappers.IMkvRecord;
import com.selvolix.mkv_wrappers.IMkvType;

public class MkvRecordImpl implements IMkvRecord {
    private final MkvRecord record;

    public MkvRecordImpl(MkvRecord record) {
        this.record = record;
    }

    @Override
    public String getName() {
        return record.getName();
    }

    @Override
    public String getType() {
        return record.getMkvType().getName();
    }

    @Override
    public IMkvType getMkvType() {
        return new MkvTypeImpl(record.getMkvType());
    }

    @Override
    public MkvSupply cloneSupply() {
        return record.getSupply();
    }

    @Override
    public void transaction(MkvSupply supply, MkvTransactionCallListener listener) throws MkvException {
        try {
            MkvDaemon.current().transaction(record, supply, listener);
        } catch (IllegalStateException e) {
            throw new MkvException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "IMkvRecord{" + getName() + "}";
    }
}
