/*
 * Sends a supply as a transaction and returns the resulting return event. BaseTransaction sets the
 * timeout first, then uses the one-argument call.
 */
package com.selvolix.robotframework.base;

import com.selvolix.mkv.MkvSupply;
import com.selvolix.mkv.exceptions.MkvException;
import com.selvolix.robotframework.base.event.TransactionReturnEvent;

public interface ISynchronousTransaction {

    TransactionReturnEvent call(MkvSupply supply) throws MkvException;

    TransactionReturnEvent call(MkvSupply supply, long timeoutInMillis) throws Exception;

    void setTimeoutInMillis(long timeoutInMillis);
}
