/* Stand-in for the MKV platform API (not the maker's code): reply to a registration on behalf of a component. */
package com.selvolix.mkv.events;

import com.selvolix.mkv.enums.MkvOnBehalfOfRegistrationResult;

public interface MkvOnBehalfOfRegistrationListener {
    void onCall(MkvOnBehalfOfRegistrationResult result, String token);
}
