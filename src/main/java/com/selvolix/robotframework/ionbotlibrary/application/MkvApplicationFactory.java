package com.selvolix.robotframework.ionbotlibrary.application;

import com.selvolix.robotframework.ionbotlibrary.base.MkvInit;

/**
 * This is the default factory to produce MkvApplication objects.
 */
public class MkvApplicationFactory implements IMkvApplicationFactory
{
	/**
	 * Builds a new MkvApplication on every call; nothing is shared.
	 */
	@Override
	public MkvApplication create( MkvInit mkvInit )
	{
		return new MkvApplication(mkvInit);
	}
}
