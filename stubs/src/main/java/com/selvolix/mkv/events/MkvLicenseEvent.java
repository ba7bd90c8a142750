/* Stand-in for the MKV platform API (not the maker's code): a licence request of this engine. */
package com.selvolix.mkv.events;

public class MkvLicenseEvent {
    private final String feature;
    private final int num;

    public MkvLicenseEvent(String feature, int num) {
        this.feature = feature;
        this.num = num;
    }

    @Override
    public String toString() {
        return "{Feature=" + feature + ", Num=" + num + "}";
    }
}
