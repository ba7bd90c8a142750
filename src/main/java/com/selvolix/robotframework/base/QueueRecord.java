/*
 * Holds one record's name, type and the supply returned by cloneSupply, all taken from an
 * IMkvRecord at construction, and turns the supply's values into strings or lists. Later reads use
 * only the captured supply and type: field names are resolved to indexes through the type, and the
 * supply is read at those indexes.
 */
package com.selvolix.robotframework.base;

import com.selvolix.mkv.MkvSupply;
import com.selvolix.mkv.enums.MkvFieldType;
import com.selvolix.mkv_wrappers.IMkvRecord;
import com.selvolix.mkv_wrappers.IMkvType;

import java.util.ArrayList;
import java.util.List;

public class QueueRecord {

    private final String recordName;
    private MkvSupply supply;
    private IMkvType type;

    public QueueRecord(IMkvRecord record) {
	this.recordName = record.getName();
	this.supply = record.cloneSupply();
	this.type = record.getMkvType();
    }

    public String getRecordName() {
	return recordName;
    }

    public String getFieldValueString(String fieldName) throws Exception {
	int idx = type.getFieldIndex(fieldName);

	MkvFieldType fieldType = type.getFieldType(idx);

	// The type code picks the accessor: 0 returns the string, 1 the double as text, 2 to 4 the int
	// as text, and any other code returns null.
	switch (fieldType.intValue()) {
	case 0:
	    return supply.getString(idx);
	case 1:
	    return "" + supply.getDouble(idx);
	case 2:
	case 3:
	case 4:
	    return "" + supply.getInt(idx);
	default:
	    return null;
	}

    }

    public List<Object> getSupplyValues() throws Exception {
	List<Object> listRes = new ArrayList<Object>();
	// Visits the indexes the supply reports, starting at firstIndex and stopping when nextIndex
	// returns -1.
	for (int s = supply.firstIndex(); s != -1; s = supply
		.nextIndex(s)) {
	    listRes.add(supply.getObject(s));
	}
	return listRes;
    }

    public List<Object> getSupplyFNameFValues() throws Exception {
	List<Object> listRes = new ArrayList<Object>();
	for (int s = supply.firstIndex(); s != -1; s = supply
		.nextIndex(s)) {
	    // Each field adds two entries, its name and then its value, so two fields give a
	    // four-element list.
	    listRes.add(type.getFieldName(s));
	    listRes.add(supply.getObject(s));
	}
	return listRes;
    }

    @Override
    public String toString() {
	return supply.toString();
    }
}
