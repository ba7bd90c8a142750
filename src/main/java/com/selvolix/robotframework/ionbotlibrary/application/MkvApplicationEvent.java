/*
 * Type-safe enumeration of application lifecycle events: the private constructor limits instances
 * to the five constants below, so listeners can compare them by identity or switch on intValue
 * against the matching _code values. toString returns the constant's name.
 */
package com.selvolix.robotframework.ionbotlibrary.application;

public class MkvApplicationEvent
{
	private final int code;
	private final String name;
	
	private MkvApplicationEvent( int code, String name )
	{
		this.code = code;
		this.name = name;
	}
	
	public final int intValue( )
	{
		return code;
	}
	
	public String toString( )
	{
		return name;
	}
	
	/**
	 * Codes run from -1 for a failed start to 3 for stopped, and each equals the intValue of the
	 * same-named constant.
	 */
	public static final int APPLICATION_START_FAILED_code = -1;
	public static final int APPLICATION_STARTING_code = 0;
	public static final int APPLICATION_STARTED_code = 1;
	public static final int APPLICATION_STOPPING_code = 2;
	public static final int APPLICATION_STOPPED_code = 3;
	
	public final static MkvApplicationEvent APPLICATION_START_FAILED
						= new MkvApplicationEvent( APPLICATION_START_FAILED_code, "APPLICATION_START_FAILED" );
	public final static MkvApplicationEvent APPLICATION_STARTING
						= new MkvApplicationEvent( APPLICATION_STARTING_code, "APPLICATION_STARTING" );
	public final static MkvApplicationEvent APPLICATION_STARTED
						= new MkvApplicationEvent( APPLICATION_STARTED_code, "APPLICATION_STARTED" );
	public final static MkvApplicationEvent APPLICATION_STOPPING
						= new MkvApplicationEvent( APPLICATION_STOPPING_code, "APPLICATION_STOPPING" );
	public final static MkvApplicationEvent APPLICATION_STOPPED
						= new MkvApplicationEvent( APPLICATION_STOPPED_code, "APPLICATION_STOPPED" );
}
