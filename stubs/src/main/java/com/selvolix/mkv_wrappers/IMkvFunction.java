/* Stand-in for the MKV wrappers API (not the maker's code): a published function. */
package com.selvolix.mkv_wrappers;

import com.selvolix.mkv.enums.MkvFieldType;

public interface IMkvFunction {
    String getName();

    int getArgNum();

    String getArgName(int idx);

    MkvFieldType getArgType(int idx);
}
