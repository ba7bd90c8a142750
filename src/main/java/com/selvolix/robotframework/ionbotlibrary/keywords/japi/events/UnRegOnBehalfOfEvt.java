package com.selvolix.robotframework.ionbotlibrary.keywords.japi.events;

import com.selvolix.mkv.enums.MkvOnBehalfOfUnRegistrationResult;

/**
 * Event object that handles the MkvOnBehalfOfUnRegistrationEvent events.
 */
public class UnRegOnBehalfOfEvt {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// PRIVATE MEMBERS ///////////////////////////////////////////////////////////////////////////

    private final String token; /** A token used to identify the response site */
    /**
     * Code and message are both derived from this result, so a null value makes getErrCode,
     * getErrMsg and toString throw NullPointerException.
     */
    private final MkvOnBehalfOfUnRegistrationResult err; /** Unregistration result */

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// PUBLIC API ////////////////////////////////////////////////////////////////////////////////

    /**
     * Initializes the internal reference to an incoming event.
     *
     * @param token A token used to identify the response site.
     * @param err   Unregistration result.
     */
    public UnRegOnBehalfOfEvt(String token, MkvOnBehalfOfUnRegistrationResult err) {
        this.token = token;
        this.err = err;
    }

    public final String getToken() {
        return this.token;
    }

    public final int getErrCode() {
        return this.err.intValue();
    }

    public final String getErrMsg() {
        return this.err.toString();
    }

    @Override
    public String toString() {
        // ErrMsg prints the result's toString, the same text getErrMsg returns, next to its
        // numeric code.
        return String.format(
                "{ErrCode= %d, ErrMsg= %s, Token= %s}",
                this.err.intValue(),
                this.err,
                this.token
        );
    }
}
