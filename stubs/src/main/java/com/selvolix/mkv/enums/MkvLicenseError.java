/* Stand-in for the MKV platform API (not the maker's code): the outcome of a licence release. */
package com.selvolix.mkv.enums;

public enum MkvLicenseError {
    NOT_HELD(1, "License not held: the license server granted no such license");

    private final int value;
    private final String text;

    MkvLicenseError(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int intValue() {
        return value;
    }

    @Override
    public String toString() {
        return text;
    }
}
