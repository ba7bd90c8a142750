/*
 * Logs the library's lifecycle notifications at low level: start failure, start (tagged with a
 * version read from a bundled properties file) and stopping. Any other event code is logged
 * together with the event itself. The stopped notification is deliberately silent. Equality rests
 * on class alone, so any two instances of this listener compare equal.
 */
package com.selvolix.robotframework.application;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.robotframework.base.MkvLibraryLogFactory;
import com.selvolix.robotframework.ionbotlibrary.application.MkvApplicationEvent;
import com.selvolix.robotframework.ionbotlibrary.application.MkvApplicationListener;
import com.selvolix.robotframework.main.MkvLibraryConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Used when a {@link MkvLibrary} instance is up, down or in an error state.
 */
public class MkvLibraryApplicationListener implements MkvApplicationListener {

    private static final String LOGGER_KEY = "MKVLIBRARY";
    private final ILogger logger;

    public MkvLibraryApplicationListener() {
        logger = new MkvLibraryLogFactory().createLogger();
    }

    @Override
    public void onApplicationEvent(final MkvApplicationEvent evt) {
        switch (evt.intValue()) {
        case MkvApplicationEvent.APPLICATION_START_FAILED_code:
            logger.low().key(LOGGER_KEY).action("start failed").end();
            break;
        case MkvApplicationEvent.APPLICATION_STARTED_code:
            // The properties resource is read again on every start notification; without it the
            // key reads "MKVLIBRARY {UNKNOWN}".
            logger.low().key(LOGGER_KEY + " {" + getVersion() + "}").action("started").end();
            break;
        case MkvApplicationEvent.APPLICATION_STOPPING_code:
            logger.low().key(LOGGER_KEY).action("stopping").end();
            break;
        case MkvApplicationEvent.APPLICATION_STOPPED_code:
            // The stopped code is caught here so that it never falls through to the generic
            // default branch.
            break;
        default:
            logger.low().key(LOGGER_KEY).action("Application event notified").token("Event", evt).end();
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        // Uses exact class equality, not instanceof, so a subclass instance never equals an
        // instance of this class.
        return obj.getClass().equals(getClass());
    }

    private String getVersion() {
        final String path = "/mkvlibrary.properties";
        // The value stays "UNKNOWN" when the resource is absent or loading fails. A file that
        // loads but has no version key makes the result null.
        String res = "UNKNOWN";
        // The leading slash resolves the path from the class-path root, whatever package
        // MkvLibraryConstants is in.
        final InputStream stream = MkvLibraryConstants.class.getResourceAsStream(path);
        if (stream == null) {
            return res;
        }
        final Properties props = new Properties();
        try {
            props.load(stream);
            res = (String) props.get("version");
        } catch (final IOException e1) {
            e1.printStackTrace();
        } finally {
            // Runs whether or not the load succeeded, so the stream is closed on both paths.
            try {
                stream.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

}
