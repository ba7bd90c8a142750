/*
 * Wraps a function call result as an event, so it can travel with the other events while still
 * answering every IFunctionCallResult query by passing it on to the wrapped result.
 */
package com.selvolix.robotframework.base.event;

import com.selvolix.jmix.subscribe.function.IFunctionCallResult;

/**
 * The result of a function call; it answers as the result it wraps.
 */
public class FunctionReturnEvent implements IEvent, IFunctionCallResult {
	private final IFunctionCallResult result;

	/**
	 * Nothing here checks for null; a null result is kept, but then each delegating getter throws
	 * NullPointerException.
	 */
	public FunctionReturnEvent(IFunctionCallResult result) {
		this.result = result;
	}

	public IFunctionCallResult getEvent() {
		return result;
	}

	@Override
	public Integer getErrorCode() {
		return result.getErrorCode();
	}

	@Override
	public String getErrorMessage() {
		return result.getErrorMessage();
	}

	@Override
	public boolean isError() {
		return result.isError();
	}

	@Override
	public String getResultAsString(String name) {
		return result.getResultAsString(name);
	}

	@Override
	public String toString() {
		return "FunctionReturnEvent{" + result + "}";
	}
}
