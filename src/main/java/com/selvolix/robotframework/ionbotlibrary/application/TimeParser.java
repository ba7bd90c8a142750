/*
 * Parses durations such as "9 s" or "1300ms" into milliseconds.
 */
package com.selvolix.robotframework.ionbotlibrary.application;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TimeParser implements ITimeParser
{
	/**
	 * The whole string must match: digits, optional whitespace, then "s" or m's before s. Only a
	 * bare "s" is scaled, so "2s" gives 2000.
	 */
	private static final Pattern PATTERN = Pattern.compile("(\\d+)\\s*([m]*s)");

	@Override
	public long parse(final String strTime)
	{
		final Matcher matcher = PATTERN.matcher(strTime);
		if (!matcher.matches())
		{
			throw new IllegalArgumentException("Invalid time string {" + strTime + "}. " +
				"Valid time strings are 1s, 9 s, 1300ms, 2120 ms");
		}

		final String amount = matcher.group(1);
		final String unit = matcher.group(2);

		long result = Long.valueOf(amount);
		if (unit.equalsIgnoreCase("s"))
		{
			result = result * 1000;
		}
		return result;
	}
}
