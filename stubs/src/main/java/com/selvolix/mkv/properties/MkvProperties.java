/* Stand-in for the MKV platform API (not the maker's code): an engine's settings. A name (case-insensitive)
   gives the value from the start arguments, else the default of a registered property, else null. */
package com.selvolix.mkv.properties;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MkvProperties {
    private final Map<String, String> args;
    private final Map<String, MkvStringProperty> registered = new ConcurrentHashMap<>();

    /** @param args the start arguments, by upper-case name */
    public MkvProperties(Map<String, String> args) {
        this.args = Map.copyOf(args);
    }

    public String getProperty(String name) {
        String key = name.toUpperCase(Locale.ROOT);
        String value = args.get(key);
        if (value != null) {
            return value;
        }
        MkvStringProperty property = registered.get(key);
        return property == null ? null : property.defaultValue;
    }

    public void registerProperty(MkvStringProperty property) {
        registered.put(property.name.toUpperCase(Locale.ROOT), property);
    }
}
