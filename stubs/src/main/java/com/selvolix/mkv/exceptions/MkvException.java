/* Stand-in for the MKV platform API (not the maker's code): the checked exception of the MKV calls. */
package com.selvolix.mkv.exceptions;

public class MkvException extends Exception {
    private static final long serialVersionUID = 1L;

    public MkvException(String message) {
        super(message);
    }
}
