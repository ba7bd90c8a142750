/* Stand-in for the jmix subscription API (not the maker's code): a subscription to a record, chain or message queue. Observers are added before subscribe(). */
package com.selvolix.jmix.subscribe;

public interface ISubscription {
    String getName();

    void addObserver(ISubscriptionObserverExt observer);

    void subscribe();

    void unsubscribe();
}
