/* Stand-in for the MKV platform API (not the maker's code): the outcome of a registration on behalf of a component. */
package com.selvolix.mkv.enums;

public enum MkvOnBehalfOfRegistrationResult {
    OK(0, "OK"),
    LICENSE_REFUSED(1, "License refused by the license server"),
    ALREADY_REGISTERED(2, "Component already registered");

    private final int value;
    private final String text;

    MkvOnBehalfOfRegistrationResult(int value, String text) {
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
