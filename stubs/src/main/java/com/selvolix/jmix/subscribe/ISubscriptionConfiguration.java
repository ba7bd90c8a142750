/* Stand-in for the jmix subscription API (not the maker's code): options of a subscription. */
package com.selvolix.jmix.subscribe;

public interface ISubscriptionConfiguration {
    void setSupplyLogLevel(SupplyLogLevel level);

    SupplyLogLevel getSupplyLogLevel();
}
