/*
 * Strict expectation that a function return event has a given error code, whatever its message.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.jmix.logging.JmixToStringStyle;
import com.selvolix.jmix.subscribe.function.IFunctionCallResult;
import com.selvolix.robotframework.base.event.FunctionReturnEvent;

import org.apache.commons.lang.builder.ToStringBuilder;

public final class FunctionVerifyResultCodeExpectation extends BaseExpectation<FunctionReturnEvent>{
	private final int pCode;

	public FunctionVerifyResultCodeExpectation(int pCode) {
		super(true);
		this.pCode = pCode;
	}

	@Override
	public boolean verify(FunctionReturnEvent event) {
		IFunctionCallResult result = event.getEvent();
		setLastEventReceived(event.toString());
		// Only the code is compared; the last event text is still recorded for timeout reports.
		if (this.pCode == result.getErrorCode()) {
			return true;
		} else {
			return false;
		}		
	}
	
	@Override
	public String toString() {
		ToStringBuilder builder = new ToStringBuilder(this,JmixToStringStyle.JMIX_DEFAULT);
		builder.append("Expected Code", pCode);
		return builder.toString();
	}
}
