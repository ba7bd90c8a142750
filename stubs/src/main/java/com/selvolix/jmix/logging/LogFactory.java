/* Stand-in for the jmix logging API (not the maker's code): creates loggers that print each entry
   as one line on standard output: [category] LEVEL key action name=value ... throwable=... */
package com.selvolix.jmix.logging;

import java.util.Arrays;

public class LogFactory implements ILogFactory {

    /** Called once the platform is up; the stand-in needs no set-up. */
    public static void init() {
    }

    @Override
    public ILogger createLogger(String category) {
        return new Logger(category);
    }

    /** One entry per thread is being built at a time, so threads sharing a logger never mix entries. */
    private static final class Logger implements ILogger {
        private final String category;
        private final ThreadLocal<StringBuilder> entry = ThreadLocal.withInitial(StringBuilder::new);
        private final ThreadLocal<String> level = ThreadLocal.withInitial(() -> "MEDIUM");

        Logger(String category) {
            this.category = category;
        }

        private ILogger add(String text) {
            entry.get().append(' ').append(text);
            return this;
        }

        private ILogger level(String name) {
            level.set(name);
            return this;
        }

        @Override public ILogger high() { return level("HIGH"); }
        @Override public ILogger medium() { return level("MEDIUM"); }
        @Override public ILogger low() { return level("LOW"); }
        @Override public ILogger low(TracePriority priority) { return level(priority == null ? "LOW" : "LOW/" + priority); }
        @Override public boolean isHighLevelEnabled() { return true; }
        @Override public boolean isMediumLevelEnabled() { return true; }
        @Override public boolean isLowLevelEnabled() { return true; }
        @Override public ILogger key(String key) { return add(String.valueOf(key)); }
        @Override public ILogger action(CharSequence action) { return add(String.valueOf(action)); }
        @Override public ILogger token(String name, CharSequence value) { return add(name + "=" + value); }
        @Override public ILogger token(String name, boolean value) { return add(name + "=" + value); }
        @Override public ILogger token(String name, char value) { return add(name + "=" + value); }
        @Override public ILogger token(String name, int value) { return add(name + "=" + value); }
        @Override public ILogger token(String name, long value) { return add(name + "=" + value); }
        @Override public ILogger token(String name, float value) { return add(name + "=" + value); }
        @Override public ILogger token(String name, double value) { return add(name + "=" + value); }

        @Override
        public ILogger token(String name, Object value) {
            return add(name + "=" + (value instanceof Object[] ? Arrays.deepToString((Object[]) value) : value));
        }

        @Override
        public ILogger throwable(Throwable throwable) {
            return add("throwable=" + throwable);
        }

        @Override
        public void end() {
            String line = "[" + category + "] " + level.get() + entry.get();
            entry.remove();
            level.remove();
            synchronized (System.out) {
                System.out.println(line);
            }
        }
    }
}
