package com.selvolix.robotframework.ionbotlibrary.application;

public class MkvApplicationEvent
{
	private final int code;
	private final String s;
	
	private MkvApplicationEvent( int code, String s )
	{
		this.code = code;
		this.s = s;
	}
	
	public final int intValue( )
	{
		return code;
	}
	
	public String toString( )
	{
		return s;
	}
	
	public static final int APPLICATION_START_FAILED_code = -1;
	public static final int APPLICATION_STARTING_code = 0;
	public static final int APPLICATION_STARTED_code = 1;
	public static final int APPLICATION_STOPPING_code = 2;
	public static final int APPLICATION_STOPPED_code = 3;
	
	public final static MkvApplicationEvent APPLICATION_START_FAILED
						= new MkvApplicationEvent( -1, "APPLICATION_START_FAILED" );
	public final static MkvApplicationEvent APPLICATION_STARTING
						= new MkvApplicationEvent( 0, "APPLICATION_STARTING" );
	public final static MkvApplicationEvent APPLICATION_STARTED
						= new MkvApplicationEvent( 1, "APPLICATION_STARTED" );
	public final static MkvApplicationEvent APPLICATION_STOPPING
						= new MkvApplicationEvent( 2, "APPLICATION_STOPPING" );
	public final static MkvApplicationEvent APPLICATION_STOPPED
						= new MkvApplicationEvent( 3, "APPLICATION_STOPPED" );
}
