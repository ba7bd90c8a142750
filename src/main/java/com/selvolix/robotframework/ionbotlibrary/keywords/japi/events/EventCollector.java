package com.selvolix.robotframework.ionbotlibrary.keywords.japi.events;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.robotframework.ionbotlibrary.base.IonBotLogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Collects incoming events delivered asynchronously.
 * This collector increments a request counter each time a request is performed. It is then
 * possible to synchronously wait for and collect all incoming events; this method then acquires
 * the semaphore one time for each request made previously, while each received event releases it.
 */
public final class EventCollector<T> {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// PRIVATE MEMBERS ///////////////////////////////////////////////////////////////////////////

    private final Semaphore sem; /** A reference to a semaphore to request/receive events. */
    private ArrayList<T> events; /** Collected events (accumulated, sorted by reception). */
    private int reqCounter; /** Tracks the nr of pending requests */
    private final ILogger logger; /** A logger */

    // The logger key
    private final static String LOGGER_KEY = "EventCollector";

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// PUBLIC API ////////////////////////////////////////////////////////////////////////////////

    /**
     * The collector.
     */
    public EventCollector() {
        this(new IonBotLogFactory().createLogger());
    }

    /**
     * The collector.
     *
     * @param logger A logger instance provided outside.
     */
    public EventCollector(ILogger logger) {
        this.logger = logger;
        // Starts with no permits, so the requester blocks until events release them. Events that
        // arrive before the wait still count.
        this.sem = new Semaphore(0);
        this.events = new ArrayList<>();
        this.reqCounter = 0;
    }

    /**
     * Invoked by the requester only; increments a request counter to track the expected number of
     * responses.
     */
    public void addPendingRequest() {
        ++this.reqCounter;
        this.logger.key(LOGGER_KEY)
                .action("New request added")
                .token("Pending requests", this.reqCounter)
                .end();
    }

    /**
     * Invoked by the requester only; attempts a suspension until either (a) all pending events have
     * been collected or (b) a timeout occurs.
     *
     * @param millis Timeout in milliseconds.
     */
    public List<T> getCollectedEvents(long millis) throws InterruptedException {
        // Takes all reqCounter permits at once or none. With no pending requests it returns
        // immediately. For example, three requests block until three events have arrived.
        boolean timedOut =
                !this.sem.tryAcquire(this.reqCounter, millis, TimeUnit.MILLISECONDS);
        // Held while reading the list so a concurrent collectEvent cannot change it mid-copy or
        // mid-print.
        synchronized (events) {
            if (timedOut) {
                // On timeout no permits are consumed, and the message lists the events received so
                // far.
                throw new RuntimeException("Timeout occurred (Received Events=" + this.events + ")");
            } else {
                // Returns a shallow copy: callers cannot alter the collected list, but the event
                // objects are shared.
                return (List<T>) this.events.clone();
            }
        }
    }

    /**
     * Invoked by the receiver only; stores the received event and resumes the requester.
     *
     * @param event An event received.
     */
    public void collectEvent(T event) {
        this.logger.key(LOGGER_KEY).action("New event received")
                .token("Event", event ).end();

        // The event is appended before its permit is released, so a woken requester always finds
        // it in the list.
        synchronized (this.events) {
            // - Add NEW event
            this.events.add(event);

            // - Unblock pending requests
            this.sem.release();
        }
    }
}
