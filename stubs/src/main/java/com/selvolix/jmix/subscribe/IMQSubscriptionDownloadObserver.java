/* Stand-in for the jmix subscription API (not the maker's code): download callbacks carrying a record, for message queue observers. */
package com.selvolix.jmix.subscribe;

public interface IMQSubscriptionDownloadObserver {
    void onDownloadBeginWithRecord(IRecordEvent event);

    void onDownloadEndWithRecord(IRecordEvent event);
}
