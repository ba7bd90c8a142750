/* Stand-in for the jmix logging API (not the maker's code): the chained log-entry builder the libraries call and implement. */
package com.selvolix.jmix.logging;

public interface ILogger {

    ILogger high();

    ILogger medium();

    ILogger low();

    ILogger low(TracePriority priority);

    boolean isHighLevelEnabled();

    boolean isMediumLevelEnabled();

    boolean isLowLevelEnabled();

    ILogger key(String key);

    ILogger action(CharSequence action);

    ILogger token(String name, CharSequence value);

    ILogger token(String name, boolean value);

    ILogger token(String name, char value);

    ILogger token(String name, int value);

    ILogger token(String name, long value);

    ILogger token(String name, float value);

    ILogger token(String name, double value);

    ILogger token(String name, Object value);

    ILogger throwable(Throwable throwable);

    /** Writes the entry built so far and starts a new one. */
    void end();
}
