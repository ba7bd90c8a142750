/* Stand-in for the jmix subscription API (not the maker's code): creates subscriptions on the running engine. */
package com.selvolix.jmix.subscribe;

import com.selvolix.jmix.core.MkvCurrency;
import com.selvolix.jmix.core.MkvTable;
import com.selvolix.mkv.MkvDaemon;
import com.selvolix.mkv_wrappers.IMkv;

public class SubscriptionFactory implements ISubscriptionFactory {
    /** kept for the callers' sake: there is one engine per JVM and subscriptions go to the running one */
    private final IMkv mkv;

    public SubscriptionFactory(IMkv mkv) {
        this.mkv = mkv;
    }

    private static String fullName(String source, MkvTable table, MkvCurrency currency, String name) {
        return currency.getName() + "." + table.getName() + "." + source + "." + name;
    }

    @Override
    public ISubscription createRecordSubscription(String source, MkvTable table, MkvCurrency currency, String name,
                                                  ISubscriptionConfiguration configuration) {
        return new Subscription(MkvDaemon.Kind.RECORD, fullName(source, table, currency, name), configuration);
    }

    @Override
    public ISubscription createChainSubscription(String source, MkvTable table, MkvCurrency currency, String name,
                                                 ISubscriptionConfiguration configuration) {
        return new Subscription(MkvDaemon.Kind.CHAIN, fullName(source, table, currency, name), configuration);
    }

    @Override
    public ISubscription createMQSubscription(String queueName, ISubscriptionConfiguration configuration) {
        return new Subscription(MkvDaemon.Kind.QUEUE, queueName, configuration);
    }
}
