package com.selvolix.robotframework.ionbotlibrary.application;

/**
 * Defines the events passed by the MkvApplication
 *
 */
public interface MkvApplicationListener
{
	/**
	 * Event handler for mkv events
	 * 
	 * @param  evt the event that has occurred in the application layer
	 */
	void onApplicationEvent( MkvApplicationEvent evt );
}
