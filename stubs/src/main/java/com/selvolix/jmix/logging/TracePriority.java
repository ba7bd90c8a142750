/* Stand-in for the jmix logging API (not the maker's code): the priority type of ILogger.low(TracePriority).
   The libraries only pass it through, so it names no values. */
package com.selvolix.jmix.logging;

public enum TracePriority {
}
