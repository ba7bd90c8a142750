/*
 * Drives the Mkv engine lifecycle for the library: a start builds a QoS with this object as
 * platform listener plus any pending publish listeners, starts the engine, and blocks until a
 * started or failed outcome arrives. That outcome comes from callbacks: onMain chooses the
 * component license and either finishes start-up or requests an ITAS license, and the license
 * callbacks record the result through setApplicationStarted, which counts down the latch the
 * starting thread waits on. An optional idle wait on a named component uses a semaphore that
 * MkvPubListener releases through notifyIdle. The listener sets and the chosen main license are
 * static and so shared by every instance, and stop resets the license and latch so the engine can
 * be started again.
 */
package com.selvolix.robotframework.ionbotlibrary.application;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.logging.LogFactory;
import com.selvolix.mkv.Mkv;
import com.selvolix.mkv.MkvComponent;
import com.selvolix.mkv.MkvLicenseManager;
import com.selvolix.mkv.enums.MkvConnectionDir;
import com.selvolix.mkv.enums.MkvPlatformEvent;
import com.selvolix.mkv.events.MkvLicenseEvent;
import com.selvolix.mkv.events.MkvLicenseListener;
import com.selvolix.mkv.events.MkvPlatformListener;
import com.selvolix.mkv.events.MkvPublishListener;
import com.selvolix.mkv.exceptions.MkvException;
import com.selvolix.mkv.properties.MkvStringProperty;
import com.selvolix.mkv.qos.MkvQoS;
import com.selvolix.mkv_wrappers.IMkv;
import com.selvolix.mkv_wrappers.impl.MkvImpl;
import com.selvolix.robotframework.ionbotlibrary.base.IonBotLogFactory;
import com.selvolix.robotframework.ionbotlibrary.base.MkvInit;
import com.selvolix.utils.Dea;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 *  This class is the central point to control the application lifecycle.<br>
 *  It provides {@link start} and {@link stop} methods to start/stop the Mkv engine.<br>
 * It is also a bridge between the generation of mkv events and the subscription of the same events.
 */
public class MkvApplication implements IApplication, MkvPlatformListener, MkvLicenseListener
{
	private static final String		LOGGER_KEY 			= "MkvApplication";

	/**
	 *  A fixed ITAS system administrator key, that is used to build a valid system administrator license
	 */
	public static final String 			SYS_ADMIN_KEY 		= "<SYS_ADMIN_LICENSE_KEY>";
	/**
	 * Component type used as-is when the main license is ITAS; onMain case 5 then completes
	 * start-up without acquiring a license.
	 */
	public static final String 			ITAS_KEY 			= "<ITAS_LICENSE_KEY>";
	/**
	 * Default value of the comptype property; when chosen, onMain uses ITAS_KEY rather than a
	 * generated key.
	 */
	public static final String			ITAS_LICENSE_NAME 	= "ITAS";
	private static final String			LICENSE_SETTING_NAME = "comptype";
	
	/**
	 * Component type for this run: set by startExt when a licence is given, otherwise filled in by
	 * onMain, and cleared by stop.
	 */
	private static String MAIN_LICENSE_USED = null;
	
	/**
	 * Both sets are shared by all instances and guarded by synchronizing on the set itself;
	 * publish listeners are only pending until configureMkvListenersIn hands them to the engine
	 * and empties the set.
	 */
	private static final Set<MkvApplicationListener> appListeners = new HashSet<>( );
	private static final Set<MkvPublishListener> pubListeners = new HashSet<>( );

	private final MkvInit mkvInit;
	
	private boolean applicationStarted;
	/**
	 * Single-count latch that startMkvEngine waits on for up to one minute; stop replaces it
	 * because a counted-down latch stays open.
	 */
	private CountDownLatch latch;
	
	/**
	 * Starts with zero permits, so the idle wait blocks until notifyIdle releases one.
	 */
	private final Semaphore semaphore;
	
	private final ILogger logger;
	/**
	 * Lets oneShotWaitForIdle skip blocking when the idle event arrived before the wait began.
	 */
	private boolean isPublishIdleAlreadyReceived;
	/**
	 * Component whose publish-idle start ends the start-up wait; empty means no wait. Must not be
	 * null, since isEmpty and equalsIgnoreCase are called on it.
	 */
	private String waitCompName;
	/**
	 * Failure recorded by the license callbacks and rethrown by startMkvEngine after the latch
	 * wait.
	 */
	private Exception startupException = null;

	/**
	 * Creates the application with the default logger
	 */
	public MkvApplication( MkvInit mkvInit )
	{
		this( new IonBotLogFactory().createLogger(), mkvInit );
	}
	
	/**
	 * Full constructor
	 */
	public MkvApplication( ILogger logger, MkvInit mkvInit )
	{
		this.logger 					= logger;
		
		this.mkvInit 					= mkvInit;
		
		this.applicationStarted 		= false;
		
		this.isPublishIdleAlreadyReceived = false;
		this.waitCompName 				= "";
		
		this.startupException 			= null;
		
		this.semaphore 					= new Semaphore(0);

		this.latch 						= new CountDownLatch(1);
	}

	/**
	 *  Starts the MKV application using {@link MkvApplication#startExt(String,boolean)}
	 *  with the system administrator key
	 */
	@Override
	public void start()
	{
		// The admin key is passed unencrypted, so it becomes MAIN_LICENSE_USED and onMain never
		// consults the comptype property.
		startExt( SYS_ADMIN_KEY, false );
	}
		
	/**
	 * Starts the MKV application
	 * 
	 * @param  licence key/name of the Mkv license to use. If NULL, the license is taken from the "comptype" property.
	 * @param  encrypt specifies if the licence parameter has to be encrypted before use.
	 */
	public void startExt( final String license, final boolean encrypt )
	{
		// A null licence stays null so onMain derives one from comptype; with encrypt false the
		// string is used verbatim as component type.
		final String licence = license != null && encrypt ? genLicenseKeyFrom(license) : license;
		startMkv(licence);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isStarted()
	{
		return this.applicationStarted;
	}

	/**
	 *  Stops the MKV application
	 */
	@Override
	public void stop()
	{
		// Listeners are told before the engine goes down.
		notifyApplicationListeners(MkvApplicationEvent.APPLICATION_STOPPING);
		Mkv.getInstance().stop();
		applicationStarted = false;
		startupException = null;
		// Clearing the static license lets the next start choose it again, and the fresh latch
		// makes the next startMkvEngine actually wait.
		MAIN_LICENSE_USED = null;
		latch = new CountDownLatch( 1 );
	}
	
	public void addApplicationListener( MkvApplicationListener lner )
	{
		// Null is rejected up front; a duplicate is ignored by the set.
		if( lner == null )
			throw new NullPointerException( );
		synchronized( appListeners )
		{
			appListeners.add( lner );
		}
	}

	public void removeApplicationListener( MkvApplicationListener lner )
	{
		if( lner == null )
			throw new NullPointerException( );
		synchronized( appListeners )
		{
			appListeners.remove( lner );
		}
	}	
	
	/**
	 * Listeners added here reach the engine only on the next start, when configureMkvListenersIn
	 * passes them to the QoS.
	 */
	public void addMkvPublishListener( MkvPublishListener lner )
	{
		if( lner == null )
			throw new NullPointerException( );
		synchronized( pubListeners )
		{
			pubListeners.add( lner );
		}
	}
	
	/**
	 * Notifies all registered application listeners of the event
	 * 
	 * @param  evt the event to be processed
	 */
	void notifyApplicationListeners( MkvApplicationEvent evt )
	{
		MkvApplicationListener[] clonedListeners;
		// The snapshot is taken under the lock, so callbacks run without holding it and may add or
		// remove listeners without disturbing the loop.
		synchronized( appListeners )
		{
			clonedListeners = new MkvApplicationListener[ appListeners.size( ) ];
			appListeners.toArray( clonedListeners );
		}
		
		for( int i = 0; i < clonedListeners.length; i++ )
		{
			// A failing listener is logged and skipped; the remaining ones are still notified.
			try
			{
				clonedListeners[i].onApplicationEvent( evt );
			}
			catch( Throwable t )
			{
				logger.low( ).key( LOGGER_KEY ).action( "Exception caught from application layer" ).
								token( "Listener", clonedListeners[ i ] ).throwable( t ).end( );
			}
		}
	}
	
	/**
	 *  Gets the Mkv instance
	 * 
	 * @return Mkv the mkv instance object
	 */
	public Mkv getMkv()
	{
		Mkv mkv = Mkv.getInstance( );
		if( mkv == null )
			throw new IllegalStateException( "Application not started!" );
		
		return mkv;
	}
	
	/**
	 * Gets the Mkv instance wrapped as an {@link IMkv}
	 * 
	 * @return the wrapped mkv instance
	 */
	public IMkv getIMkv()
	{
		Mkv mkv = Mkv.getInstance( );
		if( mkv == null )
			throw new IllegalStateException( "Application not started!" );
		
		// A new wrapper is built on each call.
		return new MkvImpl( mkv );
	}
	
	/**
	 *  Connects to the Mkv component
	 * 
	 * @param  component the name of the component 
	 * @param  connType "in", "out" or anything else for an in/out connection
	 * 
	 * @throws  MkvException if the client cannot be created
	 */
	public void connect( final String component, final String connType )
                    throws MkvException
    {
		logger.key( LOGGER_KEY ).action( "Connecting to" ).
					token( "Component", component ).end( );
		
		// Matching ignores case, so "IN" or "Out" work; any other value, including empty, gives an
		// INOUT client. connType must not be null.
		if( (connType.toLowerCase() ).compareTo( "in" ) == 0 )
			Mkv.getInstance().getPlatform().createClient( component, MkvConnectionDir.IN );
		else if( (connType.toLowerCase() ).compareTo( "out" ) == 0 )
			Mkv.getInstance().getPlatform().createClient( component, MkvConnectionDir.OUT );
		else
			Mkv.getInstance().getPlatform().createClient( component, MkvConnectionDir.INOUT );
    }
	
	/**
	 *  Disconnects the Mkv component
	 * 
	 * @param  component the name of the component 
	 */
	public void disconnect( final String component )
	{
		logger.key( LOGGER_KEY ).action( "Disconnecting from" ).
							token( "Component", component ).end( );
		
		Mkv.getInstance().getPlatform().deleteClient( component );
	}	
	
	public String getWaitCompName()
	{
		return this.waitCompName;
	}
	
	/**
	 * Called by MkvPubListener when the wait component reports idle start; the permit wakes
	 * oneShotWaitForIdle, and the flag lets a wait that has not begun yet skip blocking.
	 */
	public void notifyIdle()
	{
		semaphore.release();

		isPublishIdleAlreadyReceived = true;
	}
	
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public void setComponentNameForWaitForIdle(String compName)
	{
		this.waitCompName = compName;		
	}
	
	@Override
	public void onLicenseAcquireFailed( final MkvLicenseEvent mkvLicenseEvent, final String error )
	{
		logger.low( ).key( "ITAS License Management" ).action( "Failed to acquire the ITAS license!" ).
					token( "Error", error ).end( );

		// A failure to send the system message is only logged, so the start-up failure below is
		// still recorded.
		try {
			// Sends the sysmessage
			Mkv.getInstance().getPlatform().sysMessage(
					100, "ITAS License Management: Failed to acquire the ITAS license! Error received {" + error + "}");
		} catch (final Exception e) {
			logger.low( ).key( LOGGER_KEY ).action( "Exception on sending SysMessage" ).
						token( "Exception", e.toString( )).throwable( e ).end( );
		}

		// Opens the latch with the failure; startMkvEngine rethrows it and startMkv wraps it in
		// IllegalStateException.
		setApplicationStarted(new IllegalStateException("ITAS License Management: Failed to acquire the ITAS license! Error received {" + error + "}"));
	}

	@Override
	public void onLicenseAcquired( MkvLicenseEvent mkvLicenseEvent )
	{
		logger.low( ).key( "ITAS License Management" ).action( "ITAS license acquired successfully!" ).
			end();

		try {
			// Sends the sysmessage
			Mkv.getInstance().getPlatform().sysMessage(
					300, "ITAS License Management: ITAS license acquired successfully!");
		} catch (final Exception e) {
			logger.low( ).key( LOGGER_KEY ).action( "Exception on sending SysMessage" ).
						token( "Exception", e.toString( )).throwable( e ).end( );
		}

		// Completes start-up once the requested ITAS license is granted.
		setApplicationStarted();
	}	

	@Override
	public void onLicenseLost( MkvLicenseEvent mkvLicenseEvent )
	{
		// Only logs; the started state is left unchanged.
		logger.low( ).key( LOGGER_KEY ).action( "ITAS License Management: Lost the ITAS license" );
	}

	/**
	 * Component and connection events are not used.
	 */
	@Override
	public void onComponent( MkvComponent component, boolean registered ) { }

	@Override
	public void onConnect( String component, boolean connected ) { }

	@Override
	public void onMain( final MkvPlatformEvent event )
	{
		switch( event.intValue( ) )
		{
			// choose the main license and set it as component type
			case 0:
			{
				// A licence passed to startExt, or one chosen by an earlier event, takes
				// precedence over the comptype property.
				if (MAIN_LICENSE_USED == null)
				{
					final String mainLicence = getMkvLicense();
				
					// Example: comptype null or "ITAS" gives ITAS_KEY; any other value, such as
					// "XYZ", goes through genLicenseKeyFrom and the hex result becomes the
					// component type.
					if (mainLicence != null && !ITAS_LICENSE_NAME.equals(mainLicence))
					{
						setMainLicenseUsed(genLicenseKeyFrom(mainLicence));
					}
					else
					{
						setMainLicenseUsed(ITAS_KEY);
					}
				}
				setMkvComponentType(MAIN_LICENSE_USED);
			}
			break;

			case 2:
			{
				setApplicationStarted();
			}
			break;

			// started directly with the ITAS key, otherwise acquire the ITAS license first
			case 5:
			{
				if (ITAS_KEY.equals(MAIN_LICENSE_USED))
				{
					setApplicationStarted();
				}
				else
				{
					logger.low( ).key( "ITAS License Management" ).action( "Starting ITAS license acquisition" ).end();
					
					// This object becomes the license listener; the result arrives through
					// onLicenseAcquired or onLicenseAcquireFailed.
					final MkvLicenseManager licences = Mkv.getInstance().getLicenseManager();
					licences.setLicenseListener(this);
					
					licences.acquireLicenses( "ITAS", 1);
				}
			}
			break;
			default: break;
		}
	}	

	/**
	 * The static Mkv calls sit in protected methods, so a subclass can override them.
	 */
	protected void setMkvComponentType( final String license )
	{
		Mkv.setComponentType(license);
	}
	
	protected String getMkvLicense()
	{
		return Mkv.getInstance().getProperties().getProperty(LICENSE_SETTING_NAME);
	}
	
	private void startMkv( final String licenceKey )
	{
		try
		{
			// Listeners hear STARTING before any engine setup.
			notifyApplicationListeners( MkvApplicationEvent.APPLICATION_STARTING );
			
			// Each start queues a new publish listener bound to this instance's wait component.
			addMkvPublishListener( new MkvPubListener(this) );
			
			MkvQoS qos = new MkvQoS( );
			configureMkvListenersIn( qos );
			
			// Null keeps any earlier choice and leaves the decision to onMain.
			if( licenceKey != null )
				setMainLicenseUsed(licenceKey);
			
			final List<String> argsList = getMkvArgs( );
			
			qos.setArgs(argsList.toArray(new String[0]));
			startMkvEngine( qos );
			
		}
		catch( Exception e )
		{
			// Any failure, including the license failure and the timeout thrown by startMkvEngine,
			// stops the engine and surfaces as IllegalStateException with the cause attached.
			Mkv.getInstance( ).stop( );
			logger.low( ).key( LOGGER_KEY ).action( "Failed to start the Mkv engine!" ).throwable( e ).end( );
			
			throw new IllegalStateException( "Error: failed to Start the Mkv engine!", e );
		}
	}
	
	protected static void setMainLicenseUsed(final String licenceKey)
	{
		MAIN_LICENSE_USED = licenceKey;
	}

	protected void startMkvEngine(final MkvQoS qos) throws Exception
	{
		Mkv.start( qos );
		
		final Map<String, String> customVars = mkvInit.getAllCustomVar();
		// Each custom variable name becomes a string property with empty default and description.
		for (int i= 0; i < customVars.size(); ++i)
		{
			final String varName = (String)customVars.keySet().toArray()[i];
			
			Mkv.getInstance().getProperties()
					.registerProperty(new MkvStringProperty(varName, "", ""));
		}
		
		// Registers comptype with default ITAS; onMain reads it to choose the license.
		Mkv.getInstance().getProperties()
				.registerProperty(new MkvStringProperty(LICENSE_SETTING_NAME,
										ITAS_LICENSE_NAME,
										"Main license that should be used by Ionbot to register on Platform"));
		
		// The idle wait of up to four minutes runs before the one-minute latch wait, so a start
		// can block for about five minutes.
		oneShotWaitForIdle();
		
		final boolean started = latch.await( 1, TimeUnit.MINUTES );
		// The recorded failure is checked before the timeout flag, so a license failure is
		// reported as itself.
		if( startupException != null )
		{
			logger.low( ).key( LOGGER_KEY ).action( "Failed to start the Mkv engine!" ).
							throwable( startupException ).end( );
			
			throw startupException;
		}
		
		// No outcome within one minute makes the start fail with a timeout error.
		if( !started )
		{
			logger.low( ).key( LOGGER_KEY ).action( "Failed to start the Mkv engine! " +
													"Timeout expired on login" ).end( );
			
			throw new RuntimeException( "RF NotRegistered - " +
					"Failed to start the Mkv engine! Timeout expired on login" );
		}
		
		/**
		 *  When the MKV application is started, we initialise the logging
		 */
		LogFactory.init( );
	}
	
	
	private List<String> getMkvArgs()
	{
		// Example: custom vars {host=h1, port=9} give [-host, h1, -port, 9], in the map's
		// iteration order.
		final List<String> argsList = new ArrayList<>();
		
		final Set<Map.Entry<String, String>> entrySet = this.mkvInit.getAllCustomVar().entrySet();
		for (final Map.Entry<String, String> entry : entrySet)
		{
			argsList.add("-" + entry.getKey());
			argsList.add(entry.getValue());
		}
		
		return argsList;
	}

	private void setApplicationStarted( final Exception e )
	{
		// Once success is recorded, further signals from case 2, case 5 or onLicenseAcquired are
		// ignored, so STARTED is sent once.
		if( applicationStarted )
			return;
		
		// A null exception means success.
		applicationStarted = e == null;
		startupException = e;
		latch.countDown( );
		
		notifyApplicationListeners( startupException == null ? 
						MkvApplicationEvent.APPLICATION_STARTED 
							: MkvApplicationEvent.APPLICATION_START_FAILED );
	}
	
	private void setApplicationStarted( )
	{
		setApplicationStarted( null );
	}
	
	private void configureMkvListenersIn( MkvQoS qos )
	{
		// This instance is the only platform listener, so onMain receives the engine's platform
		// events.
		qos.setPlatformListeners( new MkvPlatformListener[] 
							      {
									this
								  } );
		MkvPublishListener[] clonedMkvPubLners = null;
		synchronized( pubListeners )
		{
			if( !pubListeners.isEmpty( ) )
			{
				clonedMkvPubLners = new MkvPublishListener[ pubListeners.size( ) ];
				
				Iterator<MkvPublishListener> it = pubListeners.iterator( );
				int index = 0;
				while( it.hasNext( ) )
				{
					clonedMkvPubLners[ index++ ] = it.next( );
				}
				// Clearing hands each pending listener to the engine once; a later start sees only
				// listeners added since.
				pubListeners.clear( );
			}
		}
		// With no pending listeners the QoS publish listeners are left unset.
		if( clonedMkvPubLners != null )
			qos.setPublishListeners( clonedMkvPubLners );
	}
	
	private void oneShotWaitForIdle()
	{
		// Skipped entirely when no wait component is named.
		if( !waitCompName.isEmpty( ) )
		{
	        boolean releasedBeforeTimeout = false;
			long time = 4 * 60 * 1000; // 4 minutes

	        if (!isPublishIdleAlreadyReceived)
			{
				System.out.println(String.format("(-->) Waiting on semaphore (timeout %d milliseconds)"
													+ " (Permits %d) (%s) for component (%s)",
													time, semaphore.availablePermits(),
													Thread.currentThread().getName(),
													waitCompName));
	
				long start = System.currentTimeMillis();
	
				try {
					// A timeout is only reported and start-up goes on to the latch wait; an
					// interrupt counts as a release and also ends the wait.
					releasedBeforeTimeout = semaphore.tryAcquire(time, TimeUnit.MILLISECONDS);
				} catch (final InterruptedException e) {
					releasedBeforeTimeout = true;
				}
	
				long elapsed = System.currentTimeMillis() - start;
	
				if (!releasedBeforeTimeout) {
					System.out.println(String.format("Semaphore timed out after %d ms (%s)"
														+ " for component (%s)",
														elapsed,
														Thread.currentThread().getName(),
														waitCompName));
				}
				else
				{
					System.out.println(String.format("Semaphore acquired after %d ms (%s)"
														+ " for component (%s)",
														elapsed,
														Thread.currentThread().getName(),
														waitCompName));
				}
			}
		}
	}

	private String genLicenseKeyFrom(final String licence) {
		// The licence bytes pass through Dea.dea_comptype with true; BigInteger reads the result
		// as a signed big-endian number, for example bytes 0x01 0xFF give "1ff".
		final byte[] encrypted = Dea.dea_comptype(licence.getBytes(), true);

		return new BigInteger(encrypted).toString(16);
	}
}
