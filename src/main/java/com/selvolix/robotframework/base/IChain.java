package com.selvolix.robotframework.base;

import com.google.common.base.Predicate;
import com.selvolix.robotframework.expectation.IExpectationBase;

import java.util.List;

/**
 * A chain covers several records. Its snapshot returns a list of strings, and close ends the
 * subscriptions of all of them.
 */
public interface IChain {

    /**
     * Subscribe to real-time updates and block until the expectations are met or timeout.
     * 
     * @throws Exception
     */
    void subscribe() throws Exception;

    /**
     * Subscribe to all the records' snapshot in a chain and block until the expectations are met or timeout.
     * 
     * @throws Exception
     */
    List<String> subscribeSnapshot() throws Exception;

    /**
     * Closes all the outstanding record subscriptions.
     */
    void close();

    /**
     * Expectations added here are what subscribe and subscribeSnapshot block on until they are met
     * or the timeout elapses.
     */
    void addExpectation(IExpectationBase expectation);

    
    /**
     * The image expectation is given as a plain string, not as an IExpectationBase like
     * addExpectation.
     */
    void addImageExpectation(String image);
    
    /**
     * Verifies if a delete was detected in the chain
     */
    void verifyRecordDelete();

    /**
     * Add a predicate to filter events <i>before</i> placing them in the event cache. A Pair represents a single field update in a record.
     * 
     * @param pPredicate
     */
    void setFilterPredicate(Predicate<Pair> pPredicate);

    /**
     * The cache stores the most recent updates to a Chain.
     * 
     * @param maxCacheSize The maximum size of the cache.
     */
    void setMaxCacheSize(final int maxCacheSize);

    /**
     * Sets the maximum time in milliseconds that the <code>subscribe</code> methods wait for the expectations to be met.
     */
    void setTimeoutInMillis(final long timeout);

    /**
     * @return full name of the Chain
     */
    String getChainFullName();
    
    /**
    * The specific fields to cache in case the Chain contains selected fields
    */
    void setFieldNames(String[] fieldNames);

    /**
    * Return the specific fields to cache in case the Chain contains selected fields
    */
    String[] getFieldNames();




    /**
    * Set exact match for Chain expectation/verification
    */
    void setExactMatch(boolean exactMatch);

    /**
    * Return the exact match for Chain expectation/verification
    */
    boolean getExactMatch();

}
