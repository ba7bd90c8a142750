/* Stand-in for the MKV platform API (not the maker's code): a transaction made on a record. */
package com.selvolix.mkv.events;

import com.selvolix.mkv.MkvSupply;

public class MkvTransactionCallEvent {
    private final String record;
    private final MkvSupply supply;

    public MkvTransactionCallEvent(String record, MkvSupply supply) {
        this.record = record;
        this.supply = supply;
    }

    @Override
    public String toString() {
        return "{Record=" + record + ", Supply=" + supply + "}";
    }
}
