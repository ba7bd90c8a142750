/* Stand-in for the MKV wrappers API (not the maker's code): wraps a published function. */
package com.selvolix.mkv_wrappers.impl;

import com.selvolix.mkv.MkvFunction;
import com.selvolix.mkv.enums.MkvFieldType;
import com.selvolix.mkv_wrappers.IMkvFunction;

public class MkvFunctionImpl implements IMkvFunction {
    private final MkvFunction function;

    public MkvFunctionImpl(MkvFunction function) {
        this.function = function;
    }

    @Override
    public String getName() {
        return function.getName();
    }

    @Override
    public int getArgNum() {
        return function.getArgNum();
    }

    @Override
    public String getArgName(int idx) {
        return function.getArgName(idx);
    }

    @Override
    public MkvFieldType getArgType(int idx) {
        return function.getArgType(idx);
    }

    @Override
    public String toString() {
        return "IMkvFunction{" + getName() + "}";
    }
}
