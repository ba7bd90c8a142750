/*
 * Logs the engine's application lifecycle events as low-level records under one fixed key. Each
 * event code maps to zero, one or two log lines. The start event also reads a version from a
 * classpath properties file. Logging goes through the logger from IonBotLogFactory, which records
 * nothing while the repository reports the engine as not started.
 */
package com.selvolix.robotframework.ionbotlibrary.base;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.robotframework.ionbotlibrary.application.MkvApplicationEvent;
import com.selvolix.robotframework.ionbotlibrary.application.MkvApplicationListener;
import com.selvolix.robotframework.ionbotlibrary.keywords.IonBotRepository;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class IonBotLibraryApplicationListener implements MkvApplicationListener {
	
	private static final String LOGGER_KEY = "IONBOTLIBRARY";
	
	private final ILogger logger;
	
	public IonBotLibraryApplicationListener() {
		logger = new IonBotLogFactory().createLogger();
	}
	
	@Override
	public void onApplicationEvent(MkvApplicationEvent evt) {
		// A stopped event writes nothing. Any code without a case goes to default, which passes
		// the event object as a token.
		switch (evt.intValue()) {
			case MkvApplicationEvent.APPLICATION_START_FAILED_code : 
				logger.low().key(LOGGER_KEY).action("start failed").end();
				break;
			case MkvApplicationEvent.APPLICATION_STARTED_code :
				// The version goes in braces after the key, e.g. "IONBOTLIBRARY {1.1}", or
				// "IONBOTLIBRARY {UNKNOWN}" when the resource is missing.
				logger.low().key(LOGGER_KEY + " {" + getVersion() + "}").action("started").end();
				logger.low().key(LOGGER_KEY).action("Mkv engine started").end();
				break;
			case MkvApplicationEvent.APPLICATION_STOPPING_code : 
				logger.low().key(LOGGER_KEY).action("stopping Mkv engine").end();
				logger.low().key(LOGGER_KEY).action("stopping").end();
				break;
			case MkvApplicationEvent.APPLICATION_STOPPED_code :
				break;
			default : 
				logger.low().key(LOGGER_KEY).action("Application event notified").token("Event", evt).end();
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Any two instances of exactly this class compare equal, but a subclass instance does not.
		return obj.getClass().equals(getClass());
	}
	
	private static String getVersion() {
		
		String propertiesFilePath = "/ionbotlibrary.properties";
		String res = "UNKNOWN";
		
		// The leading slash makes the lookup start at the classpath root, not at the repository's
		// package.
		InputStream propertiesFile = IonBotRepository.class.getResourceAsStream(propertiesFilePath);
		if (propertiesFile == null) {
			return res;
		}
		
		Properties props = new Properties();
		try {
			props.load(propertiesFile);
			// If the file has no version key, get returns null and the start line shows "{null}".
			res = (String) props.get("version");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether loading succeeded or failed. A load failure leaves the
			// result as "UNKNOWN".
			try {
				propertiesFile.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		return res;
	}
}
