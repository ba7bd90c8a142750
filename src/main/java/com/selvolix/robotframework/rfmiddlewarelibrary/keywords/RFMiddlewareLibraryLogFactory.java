/*
 * Supplies the logger for the keyword classes: each call returns a new MkvStatusAwareLogger built
 * with one fixed name string, and RFMiddlewareRepository creates one per instance.
 */
package com.selvolix.robotframework.rfmiddlewarelibrary.keywords;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.platform.util.IJmixLogFactory;
import com.selvolix.robotframework.ionbotlibrary.base.MkvStatusAwareLogger;

class RFMiddlewareLibraryLogFactory implements IJmixLogFactory {

    @Override
    public ILogger createLogger() {
        return new MkvStatusAwareLogger("RFMWRLIB");
    }

}
