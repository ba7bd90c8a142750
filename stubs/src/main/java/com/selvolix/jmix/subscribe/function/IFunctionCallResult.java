/* Stand-in for the jmix function call API (not the maker's code): the outcome of a call. */
package com.selvolix.jmix.subscribe.function;

public interface IFunctionCallResult {
    Integer getErrorCode();

    String getErrorMessage();

    /** @return true when the call could not be delivered (no reply from the publisher) */
    boolean isError();

    /** @return the reply's result field of that name, or null */
    String getResultAsString(String name);
}
