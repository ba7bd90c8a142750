/*
 * Read-only view of a record: field values by name, plus the record's name and type.
 */
package com.selvolix.robotframework.base;

import com.selvolix.mkv_wrappers.IMkvType;

public interface IReadableRecord {

    Object getFieldValue(String fieldName);

    String getRecordName();

    String getRecordTypeName();

    IMkvType getRecordType();
}
