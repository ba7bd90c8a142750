/*
 * Strict expectation that a function return event carries exactly the expected error code and
 * error message.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.jmix.logging.JmixToStringStyle;
import com.selvolix.jmix.subscribe.function.IFunctionCallResult;
import com.selvolix.robotframework.base.event.FunctionReturnEvent;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public final class FunctionReturnExpectation extends BaseExpectation<FunctionReturnEvent>{
	private final int expectedCode;
	private final String expectedMessage;

	public FunctionReturnExpectation(Integer pExpected, String returnMessage) {
		super(true);
		// The Integer argument is unboxed here, so a null code throws a NullPointerException.
		this.expectedCode = pExpected;
		this.expectedMessage = returnMessage;
	}

	/**
	 * EqualsBuilder needs both parts to match. Messages compare with equals, so two nulls count as
	 * equal and case matters: "OK" does not match "ok".
	 */
	@Override
	public boolean verify(FunctionReturnEvent event) {
		IFunctionCallResult result = event.getEvent();
		setLastEventReceived(event.toString());
		return new EqualsBuilder().	
				append(result.getErrorCode().intValue(), this.expectedCode).
				append(result.getErrorMessage(), this.expectedMessage).
				isEquals();
	}
	
	@Override
	public String toString() {
		ToStringBuilder builder = new ToStringBuilder(this,JmixToStringStyle.JMIX_DEFAULT);
		builder.append("Expected Code", expectedCode);
		builder.append("Expected Message", expectedMessage);
		return builder.toString();
	}
}
