/* Stand-in for the MKV wrappers API (not the maker's code): a record (published, or in a message queue). */
package com.selvolix.mkv_wrappers;

import com.selvolix.mkv.MkvSupply;
import com.selvolix.mkv.events.MkvTransactionCallListener;
import com.selvolix.mkv.exceptions.MkvException;

public interface IMkvRecord {
    String getName();

    /** @return the name of the record's type */
    String getType();

    IMkvType getMkvType();

    /** @return the current image of the record */
    MkvSupply cloneSupply();

    /** The record takes the supplied fields; the listener gets the result on the dispatcher thread. */
    void transaction(MkvSupply supply, MkvTransactionCallListener listener) throws MkvException;
}
