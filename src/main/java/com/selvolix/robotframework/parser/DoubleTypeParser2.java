package com.selvolix.robotframework.parser;

/**
 * Valid for a decimal number; the precision is the number of digits written after its point.
 */
public class DoubleTypeParser2 implements ITypeParser2<Double> {

	@Override
	public ParsingResult<Double> apply(Object value) {
		try {
			final String text = value.toString().trim();
			final int point = text.indexOf('.');
			// Precision counts characters after the first '.', e.g. "2.50" gives 2 and "5" gives
			// 0.
			return new ParsingResult<>(true, Double.valueOf(text), point < 0 ? 0 : text.length() - point - 1);
		} catch (RuntimeException e) {
			return new ParsingResult<>(false, null, 0);
		}
	}
}
