/* Stand-in for the MKV platform API (not the maker's code): listener of licence requests made on behalf of other components. */
package com.selvolix.mkv.events;

public interface MkvLicenseListenerExt extends MkvLicenseListener {
    void onBehalfOfLicenseAcquired(MkvOnBehalfOfLicenseEvent event);

    void onBehalfOfLicenseAcquireFailed(MkvOnBehalfOfLicenseEvent event, String error);

    void onBehalfOfLicenseLost(MkvOnBehalfOfLicenseEvent event);
}
