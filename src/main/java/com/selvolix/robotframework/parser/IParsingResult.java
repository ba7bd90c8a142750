package com.selvolix.robotframework.parser;

/**
 * The outcome of parsing a user value.
 */
public interface IParsingResult {

	/**
	 * False when the input could not be parsed into the target type.
	 */
	boolean isValid();

	Object getValue();

	/**
	 * @return the number of digits written after the decimal point, 0 if none
	 */
	int getPrecision();
}
