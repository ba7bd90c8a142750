/* Stand-in for the jmix message queue API (not the maker's code): a user action sent on a message queue. */
package com.selvolix.jmix.platform.publish.messagequeue;

public interface IUserAction {
    Integer getUserCode();

    String getUserMessage();
}
