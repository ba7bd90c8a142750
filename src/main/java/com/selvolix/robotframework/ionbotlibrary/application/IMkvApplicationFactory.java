/*
 * Contract for building an MkvApplication from the given MkvInit settings.
 */
package com.selvolix.robotframework.ionbotlibrary.application;

import com.selvolix.robotframework.ionbotlibrary.base.MkvInit;

public interface IMkvApplicationFactory
{
	MkvApplication create( MkvInit mkvInit );
}
