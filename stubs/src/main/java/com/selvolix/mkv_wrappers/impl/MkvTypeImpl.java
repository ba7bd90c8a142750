/* Stand-in for the MKV wrappers API (not the maker's code): wraps a type. */
package com.selvolix.mkv_wrappers.impl;

import com.selvolix.mkv.MkvType;
import com.selvolix.mkv.enums.MkvFieldType;
import com.selvolix.mkv_wrappers.IMkvType;

public class MkvTypeImpl implements IMkvType {
    private final MkvType type;

    public MkvTypeImpl(MkvType type) {
        this.type = type;
    }

    @Override
    public String getName() {
        return type.getName();
    }

    @Override
    public int size() {
        return type.size();
    }

    @Override
    public String getFieldName(int idx) {
        return type.getFieldName(idx);
    }

    @Override
    public int getFieldIndex(String name) {
        return type.getFieldIndex(name);
    }

    @Override
    public MkvFieldType getFieldType(int idx) {
        return type.getFieldType(idx);
    }

    @Override
    public MkvType asMkvType() {
        return type;
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
