/* Stand-in for the jmix platform utilities (not the maker's code): a factory of a library's logger. */
package com.selvolix.jmix.platform.util;

import com.selvolix.jmix.logging.ILogger;

public interface IJmixLogFactory {

    ILogger createLogger();
}
