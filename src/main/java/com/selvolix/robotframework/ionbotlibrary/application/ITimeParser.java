/*
 * Contract for turning a duration string into a count; TimeParser returns milliseconds.
 */
package com.selvolix.robotframework.ionbotlibrary.application;

public interface ITimeParser
{
	public long parse(String strTime);
}
