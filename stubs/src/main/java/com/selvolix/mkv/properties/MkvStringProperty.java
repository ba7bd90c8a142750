/* Stand-in for the MKV platform API (not the maker's code): a string setting with a default. */
package com.selvolix.mkv.properties;

public class MkvStringProperty {
    final String name;
    final String defaultValue;
    final String description;

    public MkvStringProperty(String name, String defaultValue, String description) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.description = description;
    }

    @Override
    public String toString() {
        return name + "=" + defaultValue + " (" + description + ")";
    }
}
