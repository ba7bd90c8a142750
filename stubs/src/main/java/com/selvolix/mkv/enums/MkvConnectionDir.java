/* Stand-in for the MKV platform API (not the maker's code): the direction of a client connection. */
package com.selvolix.mkv.enums;

public enum MkvConnectionDir {
    IN, OUT, INOUT
}
