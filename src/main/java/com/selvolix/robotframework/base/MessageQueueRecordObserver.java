/*
 * Adapts message-queue callbacks to the RecordObserver base, which works with the EventBus,
 * barrier and pair filter given at construction. User actions are wrapped in a UserActionEvent and
 * passed to notifyEvent. Batch start and end records go through putInCache like ordinary record
 * events, and a queue kill is ignored.
 */
package com.selvolix.robotframework.base;

import com.google.common.base.Predicate;
import com.google.common.eventbus.EventBus;
import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.platform.publish.messagequeue.IUserAction;
import com.selvolix.jmix.subscribe.IMQSubscriptionDownloadObserver;
import com.selvolix.jmix.subscribe.IQueueObserverExt;
import com.selvolix.jmix.subscribe.IRecordEvent;
import com.selvolix.robotframework.base.event.UserActionEvent;

public class MessageQueueRecordObserver extends RecordObserver implements IQueueObserverExt, IMQSubscriptionDownloadObserver {

    private static final String LOGGER_KEY = "MessageQueueRecordObserver";

    private final ILogger logger;

    /**
     * Creates the library's status-aware logger; the filter is passed unchanged to RecordObserver.
     */
    public MessageQueueRecordObserver(EventBus bus, IBarrier barrier, Predicate<Pair> filter) {
        this(new MkvLibraryLogFactory().createLogger(),bus, barrier, filter);
    }

    public MessageQueueRecordObserver(ILogger logger, EventBus bus, IBarrier barrier, Predicate<Pair> filter) {
        super(bus, barrier, filter);
        this.logger = logger;
    }

    /**
     * Called when a user action is received
     */
    public void onUserAction(IUserAction userAction) {
        // Logs the calling thread because callbacks may arrive on subscription threads rather than
        // the caller's.
        logger.key(LOGGER_KEY).action("Received").token("User Action", userAction)
        .token("Thread", Thread.currentThread().getName()).end();
        UserActionEvent userActionEvent = new UserActionEvent(userAction);
        // Turns the platform action into an event the base class can pass on.
        notifyEvent(userActionEvent);
    }

    /**
     * Called when a kill action is received
     */
    public void onQueueKill() {
    }

    /**
     * Batch start and end callbacks of IQueueObserverExt
     */
    public void onDownloadBeginWithRecord(final IRecordEvent event) {
        logger.key(LOGGER_KEY).action("BatchStart").token("Record", event.getRecord().getName())
                    .token("Thread", Thread.currentThread().getName()).end();
        // Batch boundary records are cached like any other record event.
        putInCache(event);
    }

    public void onDownloadEndWithRecord(final IRecordEvent event) {
        logger.key(LOGGER_KEY).action("BatchEnd").token("Record", event.getRecord().getName())
                    .token("Thread", Thread.currentThread().getName()).end();
        putInCache(event);
    }

}
