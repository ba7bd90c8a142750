package com.selvolix.robotframework.base;

import com.google.common.base.Predicate;
import com.selvolix.robotframework.expectation.IExpectationBase;

/**
 * This is the single-record counterpart of IChain. Its snapshot returns an IReadableRecord rather
 * than a list of strings.
 */
public interface IMkvRecord {

    /**
     * Subscribe to real-time updates and block until the expectations are
     * met or timeout.
     * 
     * @throws Exception
     */
    void subscribe() throws Exception;

    /**
     * Subscribe to the record snapshot and return its value.
     * 
     */
    IReadableRecord subscribeSnapshot() throws Exception;

    /**
     * Closes all the outstanding record subscriptions.
     */
    void close();

    /**
     * Expectations added here are what subscribe blocks on until they are met or the configured
     * timeout elapses.
     */
    void addExpectation(IExpectationBase expectation);

    /**
     * Add a predicate to filter events <i>before</i> placing them in the event
     * cache. A Pair represents a single field update in a record.
     * 
     * @param pPredicate
     */
    void setFilterPredicate(Predicate<Pair> pPredicate);

    /**
     * The cache stores the most recent updates to a record subscription.
     * 
     * @param maxCacheSize
     *            The maximum size of the cache.
     */
    void setMaxCacheSize(final int maxCacheSize);

    /**
     * Sets the maximum time in milliseconds that the <code>subscribe</code>
     * method waits for the expectations to be met.
     */
    void setTimeoutInMillis(final long timeout);

    /**
     * @return full name of the Record
     */
    String getRecordFullName();

}
