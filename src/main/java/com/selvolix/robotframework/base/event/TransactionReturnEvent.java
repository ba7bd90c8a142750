/*
 * Holds the outcome of a record transaction call: the call event, plus the error code and message
 * it came back with, in a form that can be posted as an IEvent.
 */
package com.selvolix.robotframework.base.event;

import com.selvolix.mkv.events.MkvTransactionCallEvent;

/**
 * The result of a record transaction.
 */
public class TransactionReturnEvent implements IEvent {
	private final MkvTransactionCallEvent callEvent;
	private final int errorCode;
	private final String errorMessage;

	/**
	 * The byte code widens to int with its sign kept, so a byte of -1 is reported as -1, not 255.
	 */
	public TransactionReturnEvent(MkvTransactionCallEvent callEvent, byte code, String message) {
		this.callEvent = callEvent;
		this.errorCode = code;
		this.errorMessage = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public MkvTransactionCallEvent getCallEvent() {
		return callEvent;
	}

	@Override
	public String toString() {
		return "TransactionReturnEvent{Code=" + errorCode + ", Message=" + errorMessage + "}";
	}
}
