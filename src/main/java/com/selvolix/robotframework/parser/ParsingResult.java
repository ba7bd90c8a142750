/*
 * Immutable outcome of one parse: whether it succeeded, the parsed value and the digits written
 * after its decimal point; invalid results carry a null value and precision 0.
 */
package com.selvolix.robotframework.parser;

public class ParsingResult<T> implements IParsingResult {
	private final boolean valid;
	private final T value;
	private final int precision;

	public ParsingResult(boolean valid, T value, int precision) {
		this.valid = valid;
		this.value = value;
		this.precision = precision;
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public T getValue() {
		return value;
	}

	@Override
	public int getPrecision() {
		return precision;
	}
}
