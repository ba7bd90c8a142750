/* Stand-in for the jmix core API (not the maker's code): the currency part of a record or chain name. */
package com.selvolix.jmix.core;

public final class MkvCurrency {
    private final String name;

    public MkvCurrency(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
