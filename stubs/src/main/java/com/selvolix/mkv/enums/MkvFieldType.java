/* Stand-in for the MKV platform API (not the maker's code): the type of a field or function argument. */
package com.selvolix.mkv.enums;

public enum MkvFieldType {
    STR(0), REAL(1), INT(2), DATE(3), TIME(4);

    private final int value;

    MkvFieldType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
