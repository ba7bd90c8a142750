/*
 * Outcome of a transaction call: error code, error message and the call event.
 */
package com.selvolix.robotframework.base;

import com.selvolix.mkv.events.MkvTransactionCallEvent;

public interface ITransactionCallResult {

    int getErrCode();

    String getErrMessage();

    MkvTransactionCallEvent getCallEvent();
}
