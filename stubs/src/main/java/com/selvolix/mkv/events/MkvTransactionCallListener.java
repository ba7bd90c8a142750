/* Stand-in for the MKV platform API (not the maker's code): reply to a record transaction. */
package com.selvolix.mkv.events;

public interface MkvTransactionCallListener {
    void onResult(MkvTransactionCallEvent event, byte code, String message);
}
