package com.selvolix.robotframework.ionbotlibrary.keywords.japi.events;

import com.selvolix.mkv.enums.MkvOnBehalfOfRegistrationResult;

/**
 * Event object that handles the MkvOnBehalfOfRegistrationEvent events.
 */
public class RegOnBehalfOfEvt {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// MEMBERS ///////////////////////////////////////////////////////////////////////////////////

    final MkvOnBehalfOfRegistrationResult res; /** Registration result */
    /**
     * Both fields are package-private, so other classes in this package can read them directly.
     */
    final String token; /** The token used to register the publisher. */

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// PUBLIC API ////////////////////////////////////////////////////////////////////////////////

    /**
     * Initializes the event object.
     *
     * @param res   Registration result.
     * @param token Token used to register the publisher.
     */
    public RegOnBehalfOfEvt(MkvOnBehalfOfRegistrationResult res, String token) {
        this.res = res;
        this.token = token;
    }

    /**
     * Code and message both come from the registration result, so a null result throws
     * NullPointerException here and in toString.
     */
    public final int getErrCode() {
        return res.intValue();
    }

    public final String getErrMsg() {
        return res.toString();
    }

    public final String getToken() {
        return token;
    }

    @Override
    public final String toString() {
        // ErrMsg is the result's own toString, the same text getErrMsg returns.
        return String.format(
                "{ErrCode= %d, ErrMsg= %s, Token= %s}",
                this.res.intValue(),
                this.res,
                this.token
        );
    }
}
