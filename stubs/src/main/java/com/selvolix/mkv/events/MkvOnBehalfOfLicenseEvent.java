/* Stand-in for the MKV platform API (not the maker's code): a licence request made on behalf of a component. */
package com.selvolix.mkv.events;

public class MkvOnBehalfOfLicenseEvent {
    private final String token;
    private final String feature;
    private final int num;
    private final int locked;

    public MkvOnBehalfOfLicenseEvent(String token, String feature, int num, int locked) {
        this.token = token;
        this.feature = feature;
        this.num = num;
        this.locked = locked;
    }

    public String getToken() {
        return token;
    }

    public String getFeature() {
        return feature;
    }

    public int getNum() {
        return num;
    }

    public int getLocked() {
        return locked;
    }

    @Override
    public String toString() {
        return "{Token=" + token + ", Feature=" + feature + ", Num=" + num + ", Locked=" + locked + "}";
    }
}
