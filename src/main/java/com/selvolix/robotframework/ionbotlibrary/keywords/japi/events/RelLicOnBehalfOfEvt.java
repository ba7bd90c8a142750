package com.selvolix.robotframework.ionbotlibrary.keywords.japi.events;

import com.selvolix.mkv.enums.MkvLicenseError;

/**
 * Event object describing the result of a license release.
 */
public class RelLicOnBehalfOfEvt {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// PRIVATE MEMBERS ///////////////////////////////////////////////////////////////////////////

    private final String license; /** The desired license */
    /**
     * Code and message are both read from this value, so it must be non-null for the getters and
     * toString.
     */
    private final MkvLicenseError err; /** The returned code */

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// PUBLIC API ////////////////////////////////////////////////////////////////////////////////

    /**
     * Initializes the internal reference to an incoming event.
     *
     * @param license The desired license.
     * @param err     The returned code.
     */
    public RelLicOnBehalfOfEvt(String license,
                               MkvLicenseError err) {
        this.license = license;
        this.err = err;
    }

    public final String getLicense() {
        return license;
    }

    public final String getErrMsg() {
        return err.toString();
    }

    public final int getErrCode() {
        return err.intValue();
    }

    @Override
    public String toString() {
        // Unlike the other event types, the license comes first, followed by the code and message.
        // ErrMsg is err's toString.
        return String.format(
                "{License= %s, ErrCode= %d, ErrMsg= %s}",
                this.license,
                this.err.intValue(),
                this.err
        );
    }
}
