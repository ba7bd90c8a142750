/*
 * Function call that returns its result directly; the timeout is either set beforehand or passed
 * with the call.
 */
package com.selvolix.robotframework.base;

import com.selvolix.jmix.subscribe.function.IFunctionCallResult;
import com.selvolix.mkv.exceptions.MkvException;

public interface ISynchronousFunction {

    IFunctionCallResult call() throws MkvException;

    IFunctionCallResult call(long timeoutInMillis) throws Exception;

    void setTimeoutInMillis(long timeoutInMillis);
}
