/* Stand-in for the jmix subscription API (not the maker's code): bracket of a batch removal, for message queue observers. */
package com.selvolix.jmix.subscribe;

public interface ISubscriptionRemovalObserver {
    void onDeleteBegin();

    void onDeleteEnd();
}
