/*
 * Keeps a caller-owned set of record names in step with a message-queue subscription and logs
 * every callback under the MSG_CREC key with the current thread name. Adds, updates and batch
 * start and end records put the name in the set, deletes remove it, and a queue kill clears it.
 * The set's size is therefore the number of distinct live names, which MessageQueue reports from
 * getNumRecs(). The other callbacks only log.
 */
package com.selvolix.robotframework.base;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.platform.publish.messagequeue.IUserAction;
import com.selvolix.jmix.subscribe.IError;
import com.selvolix.jmix.subscribe.IMQSubscriptionDownloadObserver;
import com.selvolix.jmix.subscribe.IQueueObserverExt;
import com.selvolix.jmix.subscribe.IRecordEvent;
import com.selvolix.jmix.subscribe.ISubscriptionObserverExt;

import java.util.Set;

public class MessageQueueCountRecObserver implements ISubscriptionObserverExt, IQueueObserverExt, IMQSubscriptionDownloadObserver {

    protected final ILogger logger;

    /**
     * Mutated from subscription callbacks; for example, adding A, adding B and updating A leaves
     * size 2, and deleting A then leaves 1.
     */
    private Set<String> recNameInMsgQ;

    public MessageQueueCountRecObserver(Set<String> recNameInMsgQ) {
        this.recNameInMsgQ = recNameInMsgQ;
        logger = new MkvLibraryLogFactory().createLogger();
    }

    /**
     * A null event logs without a record name, which the download, error, kill and user-action
     * callbacks rely on.
     */
    private void LogRecordEvent(String eventName, IRecordEvent event) {
        if (event != null) {
            logger.key("MSG_CREC").action("Report")
            .token("Event", eventName).token("Record", event.getRecord().getName())
                    .token("Thread", Thread.currentThread().getName()).end();
        } else {
            logger.key("MSG_CREC").action("Report")
            .token("Event", eventName)
            .token("Thread", Thread.currentThread().getName()).end();
        }
    }

    /**
     * Called when a download begins
     */
    public void onDownloadBegin() {
        LogRecordEvent("Record DownloadBegin", null);
    }

    /**
     * Called when a download ends
     */
    public void onDownloadEnd() {
        LogRecordEvent("Record DownloadEnd", null);
    }

    /**
     * Called when a record is added
     */
    public void onRecordAdd(IRecordEvent event) {
        recNameInMsgQ.add(event.getRecord().getName());
        LogRecordEvent("Record Added in MsgQ", event);
    }

    /**
     * Called when a record is updated
     */
    public void onRecordUpdate(IRecordEvent event) {
        // Adding a name already present leaves the set unchanged, so an update only counts for a
        // name not yet seen.
        recNameInMsgQ.add(event.getRecord().getName());
        LogRecordEvent("Record Updated in MsgQ", event);
    }

    /**
     * Called when a record is deleted
     */
    public void onRecordDelete(IRecordEvent event) {
        // Removing a name that is absent leaves the set unchanged.
        recNameInMsgQ.remove(event.getRecord().getName());
        LogRecordEvent("Record Deleted from MsgQ", event);
    }

    /**
     * Called when an error occurs
     */
    public void onError(IError error) {
        LogRecordEvent("Record OnError", null);
    }

    /**
     * Called when a queue kill is received
     */
    public void onQueueKill() {
        // A kill empties the set, so getNumRecs() drops to 0.
        recNameInMsgQ.clear();
        LogRecordEvent("Kill Action Sent", null);
    }

    /**
     * Called when a user action is received
     */
    public void onUserAction(IUserAction action) {
        LogRecordEvent("User Action Sent", null);
    }

    /**
     * Batch start and end callbacks of IQueueObserverExt
     */
    public void onDownloadBeginWithRecord(IRecordEvent event) {
        // Batch boundary records count the same way as adds.
        recNameInMsgQ.add(event.getRecord().getName());
        LogRecordEvent("Record BatchStart in MsgQ", event);
    }

    public void onDownloadEndWithRecord(IRecordEvent event) {
        recNameInMsgQ.add(event.getRecord().getName());
        LogRecordEvent("Record BatchEnd in MsgQ", event);
    }
}
