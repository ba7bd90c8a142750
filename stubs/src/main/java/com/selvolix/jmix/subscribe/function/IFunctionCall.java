/* Stand-in for the jmix function call API (not the maker's code): a call being prepared: named arguments, var args, listeners; call() sends it. */
package com.selvolix.jmix.subscribe.function;

import com.selvolix.mkv.exceptions.MkvException;

public interface IFunctionCall {
    void setParameter(String name, Object value);

    IAnonymousSetter getAnonymousSetter();

    void addListener(IFunctionCallResultListener listener);

    /** Sends the call; the outcome reaches the listeners on the engine's dispatcher thread. */
    void call() throws MkvException;
}
