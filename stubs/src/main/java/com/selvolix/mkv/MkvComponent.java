/* Stand-in for the MKV platform API (not the maker's code): a component known to the daemon. */
package com.selvolix.mkv;

public class MkvComponent {
    private final String name;

    MkvComponent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "MkvComponent{" + name + "}";
    }
}
