/*
 * Holds the outcome of a transaction call: the error code, the error message and the call event it
 * came from. All three are kept in final fields set once by the constructor and returned unchanged
 * by the getters.
 */
package com.selvolix.robotframework.base;

import com.selvolix.mkv.events.MkvTransactionCallEvent;

public class TransactionCallResult implements ITransactionCallResult {

    private final int errCode;
    private final String errMessage;
    private final MkvTransactionCallEvent callEvent;
    
    public TransactionCallResult(int errCode, String errMessage, MkvTransactionCallEvent callEvent) {
        this.errCode = errCode;
        this.errMessage = errMessage;
        this.callEvent = callEvent;
    }
    
    @Override
    public int getErrCode() {
        return errCode;
    }

    @Override
    public String getErrMessage() {
        return errMessage;
    }

    @Override
    public MkvTransactionCallEvent getCallEvent() {
        return callEvent;
    }

}
