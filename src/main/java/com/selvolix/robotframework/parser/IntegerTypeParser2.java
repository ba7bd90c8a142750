/*
 * Parses a value as an Integer after trimming its string form; any failure, including a null value
 * or text such as "2.5", gives an invalid result.
 */
package com.selvolix.robotframework.parser;

/**
 * Valid for a whole number.
 */
public class IntegerTypeParser2 implements ITypeParser2<Integer> {

	@Override
	public ParsingResult<Integer> apply(Object value) {
		try {
			return new ParsingResult<>(true, Integer.valueOf(value.toString().trim()), 0);
		} catch (RuntimeException e) {
			return new ParsingResult<>(false, null, 0);
		}
	}
}
