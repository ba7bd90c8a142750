/* Stand-in for the jmix logging API (not the maker's code): the factory of category loggers. */
package com.selvolix.jmix.logging;

public interface ILogFactory {

    ILogger createLogger(String category);
}
