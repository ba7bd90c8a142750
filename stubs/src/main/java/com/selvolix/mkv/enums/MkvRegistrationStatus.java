/* Stand-in for the MKV platform API (not the maker's code): the engine's registration with the daemon. */
package com.selvolix.mkv.enums;

public enum MkvRegistrationStatus {
    NOT_REGISTERED, LICENSE_REFUSED, OK
}
