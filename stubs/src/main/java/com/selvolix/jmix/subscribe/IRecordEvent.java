/* Stand-in for the jmix subscription API (not the maker's code): a record event: the record and its whole image after the change. */
package com.selvolix.jmix.subscribe;

import com.selvolix.mkv.MkvSupply;
import com.selvolix.mkv_wrappers.IMkvRecord;

public interface IRecordEvent {
    IMkvRecord getRecord();

    MkvSupply getSupply();
}
