/*
 * Supplies loggers for this library: each call returns a new status-aware logger tagged MKVLIB.
 */
package com.selvolix.robotframework.base;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.platform.util.IJmixLogFactory;
import com.selvolix.robotframework.ionbotlibrary.base.MkvStatusAwareLogger;

public class MkvLibraryLogFactory implements IJmixLogFactory {
    public final ILogger createLogger() {
        return new MkvStatusAwareLogger("MKVLIB");
    }
}
