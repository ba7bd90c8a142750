/*
 * Strict expectation that a function return's code and message, joined as code:message, contain a
 * given substring.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.jmix.logging.JmixToStringStyle;
import com.selvolix.jmix.subscribe.function.IFunctionCallResult;
import com.selvolix.robotframework.base.event.FunctionReturnEvent;

import org.apache.commons.lang.builder.ToStringBuilder;

public final class FunctionVerifyLikeResultExpectation extends BaseExpectation<FunctionReturnEvent>{
	private final String expectedLikeMessage;

	public FunctionVerifyLikeResultExpectation(String returnLikeMessage) {
		super(true);
		this.expectedLikeMessage = returnLikeMessage;
	}

	@Override
	public boolean verify(FunctionReturnEvent event) {
		IFunctionCallResult result = event.getEvent();
		setLastEventReceived(event.toString());
		// Code 5 with message "Timeout" gives "5:Timeout", which matches "5:", "Time" or
		// "5:Timeout" but not "timeout"; a null message appears as the text null.
		String resultStr = result.getErrorCode() +":"+ result.getErrorMessage(); 
		if (resultStr.contains(expectedLikeMessage)) {
			return true;
		} else {
			return false;
		}		
	}
	
	@Override
	public String toString() {
		ToStringBuilder builder = new ToStringBuilder(this,JmixToStringStyle.JMIX_DEFAULT);
		builder.append("Expected Message (Like)", expectedLikeMessage);
		return builder.toString();
	}
}
