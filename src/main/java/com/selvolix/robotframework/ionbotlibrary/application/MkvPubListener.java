/*
 * Watches publish-idle events for the component named by the owning MkvApplication's wait
 * component, matched ignoring case. An idle start sets the idle flag and calls notifyIdle to
 * release the start-up wait; an idle end clears the flag. Publish and subscribe events are
 * ignored.
 */
package com.selvolix.robotframework.ionbotlibrary.application;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.mkv.MkvObject;
import com.selvolix.mkv.events.MkvPublishListener;
import com.selvolix.robotframework.ionbotlibrary.base.IonBotLogFactory;

public class MkvPubListener implements MkvPublishListener
{
	private static final String LOGGER_KEY 		= "MkvPubListener";
	
	private boolean idle;
	
	private MkvApplication application = null;
	
	private final ILogger logger;
	
	public MkvPubListener(MkvApplication application)
	{
		this(new IonBotLogFactory().createLogger(), application);
	}
	
	public MkvPubListener(final ILogger logger, final MkvApplication application)
	{
		this.logger = logger;
		
		this.idle = false;

		this.application = application;
	}
	
	@Override
	public void onPublish( MkvObject mkvObject, boolean pub_unpub, boolean dwl )
	{
		
	}

	@Override
	public void onPublishIdle( String component, boolean start )
	{
		// The name is read on every event, so a change made after construction is seen.
		String compname = application.getWaitCompName();

		// Idle events from other components change nothing.
		if (compname.equalsIgnoreCase(component))
		{
			logger.key( LOGGER_KEY ).action( "PUBLISH_IDLE Event" ).
									token( "Component", component ).token( "Start", start ).end( );
			if( start ) 
			{
				idle = true;
				
				application.notifyIdle();
			}
			else
			{
				idle = false;
			}
		}
		
	}
	
	@Override
	public void onSubscribe( MkvObject mkvObject ){ }
	
	public boolean getIsIdle()
	{
		return idle;
	}
}
