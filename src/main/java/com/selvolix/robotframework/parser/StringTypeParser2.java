package com.selvolix.robotframework.parser;

/**
 * Always valid: the value as a string.
 */
public class StringTypeParser2 implements ITypeParser2<String> {

	@Override
	public ParsingResult<String> apply(Object value) {
		// Null stays null yet is still reported as valid.
		return new ParsingResult<>(true, value == null ? null : value.toString(), 0);
	}
}
