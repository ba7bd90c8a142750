/* Stand-in for the MKV platform API (not the maker's code): a published function with typed arguments;
   its publisher's handler answers each call. */
package com.selvolix.mkv;

import com.selvolix.mkv.enums.MkvFieldType;

public class MkvFunction extends MkvObject {
    private final String[] argNames;
    private final MkvFieldType[] argTypes;
    final MkvDaemon.FunctionHandler handler;

    MkvFunction(String name, String[] argNames, MkvFieldType[] argTypes, MkvDaemon.FunctionHandler handler) {
        super(name);
        this.argNames = argNames.clone();
        this.argTypes = argTypes.clone();
        this.handler = handler;
    }

    public int getArgNum() {
        return argNames.length;
    }

    public String getArgName(int idx) {
        return argNames[idx];
    }

    public MkvFieldType getArgType(int idx) {
        return argTypes[idx];
    }
}
