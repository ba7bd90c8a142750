/*
 * Typed expectation whose verify receives the event as a T, reached through
 * BaseExpectation.verifyBase.
 */
package com.selvolix.robotframework.expectation;

public interface IExpectation<T> extends IExpectationBase {
	public boolean verify(T event);	
}
