package com.selvolix.robotframework.ionbotlibrary.base;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.platform.util.IJmixLogFactory;

/**
 * 
 * <p>
 * Implementazione di {@link IJmixLogFactory} che crea logger di tipo
 * {@link MkvStatusAwareLogger}.
 * </p>
 *
 */
public class IonBotLogFactory implements IJmixLogFactory {
    /**
     * Restituisce il logger appropriato
     *
     * @return Logger
     */
    public final ILogger createLogger() {
        // Each call builds a new logger, always passing the same fixed "IONBOT" argument.
        return(new MkvStatusAwareLogger("IONBOT"));
    }
}
