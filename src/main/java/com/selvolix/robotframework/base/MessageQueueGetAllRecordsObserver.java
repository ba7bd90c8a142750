/*
 * Collects every record of a message-queue subscription into two caller-owned collections and
 * signals a waiting caller when a download finishes. The map holds the latest QueueRecord per
 * record name, and the list holds the same objects in arrival order, so every change must touch
 * both. The constructor takes the caller's single semaphore permit, and onDownloadEnd,
 * onDownloadEndWithRecord and onDeleteEnd each release one, which MessageQueue.callAndReturn waits
 * for. The remaining callbacks only log under MSG_CREC with the thread name.
 */
package com.selvolix.robotframework.base;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.platform.publish.messagequeue.IUserAction;
import com.selvolix.jmix.subscribe.IError;
import com.selvolix.jmix.subscribe.IMQSubscriptionDownloadObserver;
import com.selvolix.jmix.subscribe.IQueueObserverExt;
import com.selvolix.jmix.subscribe.IRecordEvent;
import com.selvolix.jmix.subscribe.ISubscriptionObserverExt;
import com.selvolix.jmix.subscribe.ISubscriptionRemovalObserver;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class MessageQueueGetAllRecordsObserver implements ISubscriptionObserverExt, IQueueObserverExt, IMQSubscriptionDownloadObserver, ISubscriptionRemovalObserver {

    protected final ILogger logger;

    private final Map<String, QueueRecord> recObjInMsgQ;
    private final ArrayList<QueueRecord> allRecInMsgQ;
    /**
     * Shared with the caller; each release here can wake the caller's tryAcquire.
     */
    private final Semaphore semaphore;

    public MessageQueueGetAllRecordsObserver(Map<String, QueueRecord> recObjInMsgQ, ArrayList<QueueRecord> allRecInMsgQ, long timeoutInMillis, Semaphore sem) {
        this.recObjInMsgQ = recObjInMsgQ;
        this.allRecInMsgQ = allRecInMsgQ;
        logger = new MkvLibraryLogFactory().createLogger();
        semaphore = sem;
        try {
            // Takes the permit up front so the caller's later tryAcquire blocks until an end
            // callback releases it. The boolean result is not checked, and an interrupt only
            // prints the stack trace.
            sem.tryAcquire(timeoutInMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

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
        // Released before logging so the waiting caller can go on as soon as the download ends.
        semaphore.release();
        LogRecordEvent("Record DownloadEnd", null);
    }

    /**
     * Called when a record is added
     */
    public void onRecordAdd(IRecordEvent event) {
        // The same QueueRecord object goes into both collections, so a later removal by object
        // finds it in the list.
        QueueRecord rec = new QueueRecord(event.getRecord());
        recObjInMsgQ.put(event.getRecord().getName(),rec);
        allRecInMsgQ.add(rec);
        LogRecordEvent("Record Added in MsgQ", event);
    }

    /**
     * Called when a record is updated
     */
    public void onRecordUpdate(IRecordEvent event) {
        QueueRecord rec = new QueueRecord(event.getRecord());
        // put returns the record previously stored under the name, which is removed from the list
        // before the new one is appended. For example, adding A, adding B and updating A gives the
        // list [B, A'] and maps A to A'. With no previous record, nothing is removed.
        allRecInMsgQ.remove(recObjInMsgQ.put(event.getRecord().getName(),rec));
        allRecInMsgQ.add(rec);
        LogRecordEvent("Record Updated in MsgQ", event);
    }

    /**
     * Called when a record is deleted
     */
    public void onRecordDelete(IRecordEvent event) {
        // Removes from the list only when the map knew the name, which keeps both collections in
        // step.
        QueueRecord rec = recObjInMsgQ.remove(event.getRecord().getName());
        if (rec != null) {
            allRecInMsgQ.remove(rec);
        }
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
        // Clears both collections together so neither keeps records the other lacks.
        recObjInMsgQ.clear();
        allRecInMsgQ.clear();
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
        // Unlike onRecordUpdate, this keeps any earlier list entry for the same name, so a
        // repeated name appears twice in the list but once in the map.
        QueueRecord rec = new QueueRecord(event.getRecord());
        recObjInMsgQ.put(event.getRecord().getName(),rec);
        allRecInMsgQ.add(rec);
        LogRecordEvent("Record BatchStart in MsgQ", event);
    }

    public void onDownloadEndWithRecord(IRecordEvent event) {
        QueueRecord rec = new QueueRecord(event.getRecord());
        recObjInMsgQ.put(event.getRecord().getName(),rec);
        allRecInMsgQ.add(rec);
        LogRecordEvent("Record BatchEnd in MsgQ", event);
        // Released after the record is stored, so the woken caller already sees it.
        semaphore.release();
    }

    public void onDeleteBegin() {
        LogRecordEvent("Event DeleteBegin in MsgQ", null);
    }

    public void onDeleteEnd() {
        LogRecordEvent("Event DeleteEnd in MsgQ", null);
        // The end of a deletion also releases the caller.
        semaphore.release();
    }
}
