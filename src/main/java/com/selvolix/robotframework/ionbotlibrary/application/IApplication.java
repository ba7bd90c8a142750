package com.selvolix.robotframework.ionbotlibrary.application;

/**
 * Interface of the application layer (see {@link MkvApplication}).
 */
public interface IApplication
{
	/**
	 * @see MkvApplication#start
	 */
	void start( );
	
	/**
	 * @see MkvApplication#isStarted
	 */
	boolean isStarted();
	
	/**
	 * @see MkvApplication#stop
	 */
	void stop();
				
	/**
	 * @see MkvApplication#setComponentNameForWaitForIdle
	 */
	void setComponentNameForWaitForIdle(String compName);
}
