/* Stand-in for the jmix subscription API (not the maker's code): creates subscriptions; record and chain names are CURRENCY.TABLE.SOURCE.NAME. */
package com.selvolix.jmix.subscribe;

import com.selvolix.jmix.core.MkvCurrency;
import com.selvolix.jmix.core.MkvTable;

public interface ISubscriptionFactory {
    ISubscription createRecordSubscription(String source, MkvTable table, MkvCurrency currency, String name,
                                           ISubscriptionConfiguration configuration);

    ISubscription createChainSubscription(String source, MkvTable table, MkvCurrency currency, String name,
                                          ISubscriptionConfiguration configuration);

    ISubscription createMQSubscription(String queueName, ISubscriptionConfiguration configuration);
}
