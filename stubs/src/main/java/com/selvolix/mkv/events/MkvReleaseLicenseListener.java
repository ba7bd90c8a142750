/* Stand-in for the MKV platform API (not the maker's code): reply to a licence release. */
package com.selvolix.mkv.events;

import com.selvolix.mkv.enums.MkvLicenseError;

public interface MkvReleaseLicenseListener {
    void onCall(String license, MkvLicenseError error);
}
