/* Stand-in for the jmix function call API (not the maker's code): receives the outcome of a call: onResult for the publisher's reply, onError when it could not be delivered. */
package com.selvolix.jmix.subscribe.function;

public interface IFunctionCallResultListener {
    void onResult(IFunctionCallResult result);

    void onError(IFunctionCallResult result);
}
