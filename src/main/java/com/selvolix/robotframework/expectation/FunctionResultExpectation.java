/*
 * Expectation that a function call result's given parameter, read as a string, equals the expected
 * value, ignoring case.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.jmix.logging.JmixToStringStyle;
import com.selvolix.jmix.subscribe.function.IFunctionCallResult;

import org.apache.commons.lang.builder.ToStringBuilder;

public final class FunctionResultExpectation extends BaseExpectation<IFunctionCallResult> {
	private final String param;
	private final String value;

	public FunctionResultExpectation(String pParam, String pValue) {
		this.param = pParam;
		this.value = pValue;
	}

	/**
	 * The call is recorded as the last event before comparing.
	 */
	@Override
	public boolean verify(IFunctionCallResult event) {
		String val = event.getResultAsString(param);
		setLastEventReceived(event.toString());
		return val.equalsIgnoreCase(value);
	}
	
	/**
	 * Shows the parameter name, not the expected value.
	 */
	@Override
	public String toString() {
		ToStringBuilder builder = new ToStringBuilder(this, JmixToStringStyle.JMIX_DEFAULT);
		builder.append("Expected Result", param);
		
		return builder.toString();
    }
}
