/* Stand-in for the MKV platform API (not the maker's code): reply to an unregistration on behalf of a component. */
package com.selvolix.mkv.events;

import com.selvolix.mkv.enums.MkvOnBehalfOfUnRegistrationResult;

public interface MkvOnBehalfOfUnRegistrationListener {
    void onCall(String token, MkvOnBehalfOfUnRegistrationResult result);
}
