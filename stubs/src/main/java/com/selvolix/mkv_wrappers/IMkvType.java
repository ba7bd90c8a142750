/* Stand-in for the MKV wrappers API (not the maker's code): a type. */
package com.selvolix.mkv_wrappers;

import com.selvolix.mkv.MkvType;
import com.selvolix.mkv.enums.MkvFieldType;

public interface IMkvType {
    String getName();

    int size();

    String getFieldName(int idx);

    /** @return the field's index, -1 when the type has no such field */
    int getFieldIndex(String name);

    MkvFieldType getFieldType(int idx);

    MkvType asMkvType();
}
