/* Stand-in for the MKV platform API (not the maker's code): a named object published on the platform
   (record, chain or function). */
package com.selvolix.mkv;

public abstract class MkvObject {
    private final String name;

    MkvObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + name + "}";
    }
}
