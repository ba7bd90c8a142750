package com.selvolix.robotframework.ionbotlibrary.keywords.japi.events;

import com.selvolix.mkv.events.MkvOnBehalfOfLicenseEvent;

/**
 * Event object that handles the MkvOnBehalfOfLicenseEvent events.
 */
public class AcqLicOnBehalfOfEvt {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// PUBLIC ENUMS //////////////////////////////////////////////////////////////////////////////

    /**
     * Represents the outcome of a license acquisition.
     */
    public enum ErrorCode {
        // ErrorCode values
        OK(0),
        /**
         * Non-zero codes are negative, so OK is the only success value. toString prints these
         * numbers rather than the constant names.
         */
        FAILED(-1),
        LOST(-2);

        /**
         * Fixed per constant; getCode exposes it for the numeric ErrCode field in toString.
         */
        private final int value; /** The error code */

        /** Ctor. Init the instance. */
        ErrorCode(int value) { this.value = value; }

        /** Returns the error code associated to the response. */
        public int getCode() { return value; }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// PRIVATE MEMBERS ///////////////////////////////////////////////////////////////////////////

    private final String token; /** A token used to identify the response site  */
    private final String feature; /** Desired feature */
    private final int requested; /** Requested amount */
    private final int acquired; /** Acquired amount */
    private final ErrorCode errorCode; /** Error code */
    private final String errorMessage; /** Error message */

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// PUBLIC API ////////////////////////////////////////////////////////////////////////////////

    /**
     * Initializes the component linked to an incoming event.
     *
     * @param token     A token used to identify the response site.
     * @param feature   Desired feature.
     * @param requested Request amount.
     * @param acquired  Acquired amount.
     * @param err_code  Error code.
     * @param err_msg   Error message.
     */
    public AcqLicOnBehalfOfEvt(String token,
                               String feature,
                               int requested,
                               int acquired,
                               ErrorCode err_code,
                               String err_msg) {
        // Values are stored as given with no checks, so null strings and a null ErrorCode are
        // accepted.
        this.token = token;
        this.feature = feature;
        this.requested = requested;
        this.acquired = acquired;
        this.errorCode = err_code;
        this.errorMessage = err_msg;
    }

    /**
     * Initializes the component linked to an incoming event.
     *
     * @param evt      The MKV event.
     * @param err_code Error code.
     * @param err_msg  Error message.
     */
    public AcqLicOnBehalfOfEvt(MkvOnBehalfOfLicenseEvent evt, ErrorCode err_code, String err_msg) {
        // The MKV event's getNum becomes the requested amount and getLocked the acquired amount;
        // evt must be non-null.
        this(evt.getToken(), evt.getFeature(), evt.getNum(), evt.getLocked(), err_code, err_msg);
    }

    public final String getToken() {
        return this.token;
    }

    public final String getFeature() {
        return this.feature;
    }

    public final int getRequested() {
        return this.requested;
    }

    public final int getAcquired() {
        return this.acquired;
    }

    public final ErrorCode getErrCode() {
        return errorCode;
    }

    public final String getErrMsg() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // Prints the numeric code, so a null errorCode throws NullPointerException here, while
        // null strings print as "null".
        return String.format(
                "{ErrCode= %d, ErrMsg= %s, Feature= %s, ReqsNum= %d, AcqNum= %d, Token= %s}",
                this.errorCode.getCode(),
                this.errorMessage,
                this.feature,
                this.requested,
                this.acquired,
                this.token
        );
    }
}
