package com.selvolix.robotframework.parser;

/**
 * Parses a user value into the type T.
 */
public interface ITypeParser2<T> {

	/**
	 * Parsing failures are reported as an invalid result, not thrown.
	 */
	ParsingResult<T> apply(Object value);
}
