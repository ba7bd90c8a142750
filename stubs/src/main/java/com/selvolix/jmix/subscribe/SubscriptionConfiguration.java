/* Stand-in for the jmix subscription API (not the maker's code): options of a subscription (HIGH: every delivered record event is printed on standard output). */
package com.selvolix.jmix.subscribe;

public class SubscriptionConfiguration implements ISubscriptionConfiguration {
    private volatile SupplyLogLevel level;

    @Override
    public void setSupplyLogLevel(SupplyLogLevel level) {
        this.level = level;
    }

    @Override
    public SupplyLogLevel getSupplyLogLevel() {
        return level;
    }
}
