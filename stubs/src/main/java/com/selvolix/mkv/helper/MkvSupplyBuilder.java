/* Stand-in for the MKV platform API (not the maker's code): builds a supply of a type field by field,
   converting each value to the field's type. */
package com.selvolix.mkv.helper;

import com.selvolix.mkv.MkvSupply;
import com.selvolix.mkv.MkvType;
import com.selvolix.mkv.exceptions.MkvException;

public class MkvSupplyBuilder {
    private final MkvType type;
    private final Object[] values;

    public MkvSupplyBuilder(MkvType type) {
        this.type = type;
        this.values = new Object[type.size()];
    }

    public void setField(String name, Object value) throws MkvException {
        int idx = type.getFieldIndex(name);
        if (idx < 0) {
            throw new MkvException("Field {" + name + "} not in type {" + type.getName() + "}");
        }
        values[idx] = MkvSupply.convert(type.getFieldType(idx), name, value);
    }

    public MkvSupply getSupply() {
        return new MkvSupply(type, values);
    }
}
