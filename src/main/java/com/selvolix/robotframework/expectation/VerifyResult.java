/*
 * Pairs the pass or fail outcome of one check with the expectation that produced it; both are
 * fixed at construction.
 */
package com.selvolix.robotframework.expectation;

public class VerifyResult {
	private final boolean result;
	private final IExpectationBase expectation;
	
	public VerifyResult(boolean result, IExpectationBase expectation) {
		this.result = result;
		this.expectation = expectation;
	}
	public boolean passed() {
		return result;
	}
	public IExpectationBase getExpectation() {
		return expectation;
	}
}
