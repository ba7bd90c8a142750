/* Stand-in for the jmix subscription API (not the maker's code): what an observer of a message queue subscription may also take. */
package com.selvolix.jmix.subscribe;

import com.selvolix.jmix.platform.publish.messagequeue.IUserAction;

public interface IQueueObserverExt {
    void onUserAction(IUserAction action);

    void onQueueKill();
}
