/* Stand-in for the MKV platform API (not the maker's code): listener of this engine's licence requests. */
package com.selvolix.mkv.events;

public interface MkvLicenseListener {
    void onLicenseAcquired(MkvLicenseEvent event);

    void onLicenseAcquireFailed(MkvLicenseEvent event, String error);

    void onLicenseLost(MkvLicenseEvent event);
}
