/* Stand-in for the jmix subscription API (not the maker's code): observer of a subscription; called on the engine's dispatcher thread. */
package com.selvolix.jmix.subscribe;

public interface ISubscriptionObserverExt {
    void onRecordAdd(IRecordEvent event);

    void onRecordUpdate(IRecordEvent event);

    void onRecordDelete(IRecordEvent event);

    void onDownloadBegin();

    void onDownloadEnd();

    void onError(IError error);
}
