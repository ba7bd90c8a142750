/* Stand-in for the MKV platform API (not the maker's code): the outcome of an unregistration on behalf of a component. */
package com.selvolix.mkv.enums;

public enum MkvOnBehalfOfUnRegistrationResult {
    OK(0, "OK"),
    UNKNOWN_TOKEN(1, "Unknown token for the component");

    private final int value;
    private final String text;

    MkvOnBehalfOfUnRegistrationResult(int value, String text) {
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
