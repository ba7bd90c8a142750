/*
 * Subscribes to a chain of records and checks what arrives against expectations. The constructor
 * builds an event cache and a BlockingExpectationEngine over the barrier and cache. It registers
 * the engine on the bus and creates the chain subscription. subscribe attaches a RecordObserver,
 * starts the subscription and enables verifications; it waits on the barrier only when no
 * expectation was added. subscribeSnapshot attaches a RecordObserverSnapshot that is handed this
 * chain, then always waits on the barrier. It then compares the collected record images with the
 * expected ones and returns the collected record names. The filter must be set before subscribing.
 */
package com.selvolix.robotframework.base;

import com.google.common.base.Predicate;
import com.google.common.eventbus.EventBus;
import com.selvolix.jmix.core.MkvCurrency;
import com.selvolix.jmix.core.MkvTable;
import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.subscribe.ISubscription;
import com.selvolix.jmix.subscribe.ISubscriptionFactory;
import com.selvolix.jmix.subscribe.SubscriptionFactory;
import com.selvolix.mkv_wrappers.impl.MkvImpl;
import com.selvolix.robotframework.application.EventCache;
import com.selvolix.robotframework.application.IEventCache;
import com.selvolix.robotframework.exception.FailureException;
import com.selvolix.robotframework.expectation.BlockingExpectationEngine;
import com.selvolix.robotframework.expectation.IExpectationBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Chain implements IChain {

    private final static String LOGGER_KEY = "Chain";
    private final ILogger logger;
    private final ISubscriptionFactory subscriptionFactory;
    /**
     * Shared by the observers and the expectation engine; both subscribe methods wait on it for up
     * to timeoutMs.
     */
    private final IBarrier barrier;
    private final IEventCache cache;
    private final BlockingExpectationEngine expectationChecker;
    private final EventBus bus;
    private final ISubscription chainSubscription;
    private final String name;
    /**
     * Passed to the observer when a subscribe method runs; setting it afterwards does not reach
     * that observer.
     */
    private Predicate<Pair> filter;
    /**
     * Limit for barrier waits, 10000 ms unless setTimeoutInMillis changes it.
     */
    private long timeoutMs;
    /**
     * Filled by addRecord and returned by subscribeSnapshot in insertion order, with duplicates
     * kept.
     */
    private List<String> snapshotRecordNameList;
    /**
     * Filled by addRecordImage; being a set, repeats collapse. subscribeSnapshot removes matched
     * entries, so only unexpected images remain.
     */
    private HashSet<String> snapshotRecordImages;
    /**
     * Images that subscribeSnapshot requires, added through addImageExpectation.
     */
    private HashSet<String> expectedImages;
    private String[] fieldNames;
    private int[] cachedFieldIndexes;
    /**
     * When true, subscribeSnapshot also fails if any received image is left over after every
     * expected image has matched.
     */
    private boolean exactMatch;
    /**
     * Set by addExpectation; it decides whether subscribe waits on the barrier itself.
     */
    private boolean expectationAdded;

    /**
     * Default wiring: its own EventBus, a subscription factory over a new MkvImpl, and a Barrier
     * named after the chain.
     */
    public Chain(final String currency, final String tableName, final String source, final String name) {
        this(new EventBus(), new SubscriptionFactory(new MkvImpl()), new Barrier(name), currency, tableName, source, name);
    }

    public Chain(final EventBus eventBus, final ISubscriptionFactory iSubscriptionFactory, final IBarrier iBarrier, final String currency, final String tableName, final String source, final String name) {
        this(new MkvLibraryLogFactory().createLogger(),eventBus, iSubscriptionFactory, iBarrier, currency, tableName, source, name);
    }

    public Chain(final ILogger logger, final EventBus eventBus, final ISubscriptionFactory iSubscriptionFactory, final IBarrier iBarrier, final String currency, final String tableName, final String source, final String name) {
        this.logger = logger;    	
    	this.name = name;
        this.subscriptionFactory = iSubscriptionFactory;
        this.barrier = iBarrier;
        this.bus = eventBus;
        this.cache = new EventCache();
        this.expectationChecker = new BlockingExpectationEngine(this.barrier, this.cache);
        this.expectationAdded = false;
        this.timeoutMs = 10000;
        this.snapshotRecordNameList = new ArrayList< String>();
        this.snapshotRecordImages = new HashSet<String>();
        this.expectedImages = new HashSet<String>(); 
        this.fieldNames = null;
        this.cachedFieldIndexes = null;
        this.exactMatch = false;

        // The engine is on the bus from construction, before any subscribe call.
        this.bus.register(this.expectationChecker);
        this.chainSubscription = this.subscriptionFactory.createChainSubscription(source, new MkvTable(tableName), new MkvCurrency(currency), name, null);

    }

    @Override
    public void subscribe() throws Exception {

        boolean releasedBeforeTimeout = true;

        logger.key(LOGGER_KEY) //
                .action("Subscribing") //
                .token("Chain", this.name) //
                .end();
        // Registers this chain as well; this class never unregisters either this chain or the
        // engine.
        bus.register(this);
        // The observer captures the filter as it is at this moment.
        this.chainSubscription.addObserver(new RecordObserver(this.bus, this.barrier, this.filter));

        this.chainSubscription.subscribe();
        // Verifications are switched on only after the subscription has started.
        this.expectationChecker.setDoVerifications(true);

        //waits on the barrier here only when no expectations were added
        if (!this.expectationAdded) {
            // With no expectations, success means the barrier was released within timeoutMs. When
            // expectations exist, this method returns without waiting here.
            try {
                releasedBeforeTimeout = barrier.await(this.timeoutMs);
            } catch (InterruptedException e) {
                // An interruption is reported with the same "Timeout" failure as a real timeout.
                throw new FailureException("Timeout");
            }

            if (!releasedBeforeTimeout) {
                throw new FailureException("Timeout");
            }
        }
    }
   
    public void addRecord(String recordName) {
        this.snapshotRecordNameList.add(recordName);
        
    }
    
    public void addRecordImage(String recordImage) {
        this.snapshotRecordImages.add(recordImage);
    }



 	@Override
	public List<String> subscribeSnapshot() throws Exception {
        logger.key(LOGGER_KEY) //
        .action("Subscribing") //
        .token("Chain", this.name) //
        .end();
 	   // Unlike subscribe, the snapshot observer also receives this chain.
 	   RecordObserverSnapshot recordObserSnapshot = new RecordObserverSnapshot(this.bus, this.barrier, this.filter, this);
 	   boolean releasedBeforeTimeout = true;
 	   bus.register(this);
   	   this.chainSubscription.addObserver(recordObserSnapshot);
       this.chainSubscription.subscribe();
       try {
           // Always waits, whatever the value of expectationAdded.
           releasedBeforeTimeout = barrier.await(this.timeoutMs);
       } catch (InterruptedException e) {
           throw new FailureException("Timeout");
       }
       if (!releasedBeforeTimeout) {
           throw new FailureException("Timeout");
       }
       
       //Compare Record images
       if(this.expectedImages.size() != 0){
	       // Example: expected {A,B}, received {A,B,C}. A and B match and are removed, leaving
	       // {C}. The call then passes, unless exactMatch is set, in which case it fails naming C.
	       // An expected D that was never received fails at D, listing the images still left.
	       for(String image : this.expectedImages) {
	    	   if(this.snapshotRecordImages.contains(image)) {
	    		   this.snapshotRecordImages.remove(image);
	    	   } else {
	       		throw new FailureException("Error: Chain record image not verified: image " + image + " not received\n"
	       				+ "Received images: " + this.snapshotRecordImages.toString());
	    	   }
		   } 
	       if(this.exactMatch) {
	    	   if(this.snapshotRecordImages.size() != 0) {
	    		   throw new FailureException("Error: Chain contains additional records w.r.t. the expectations set: unexpected records: " 
	    				   + this.snapshotRecordImages.toString());	    		   
	    	   }
	       }
       }
       // Returns the internal list itself, not a copy.
       return this.snapshotRecordNameList;
	}


    @Override
    public void close() {
        // Only the subscription is stopped; bus registrations stay in place.
        this.chainSubscription.unsubscribe();
    }

    public void addExpectation(final IExpectationBase expectation) {
        logger.key(LOGGER_KEY).high().action("Adding") //
                .token("Expectation", expectation) //
                .token("To Chain", this) //
                .end();
        // After handing the expectation to the engine, the flag stops subscribe from waiting on
        // the barrier itself.
        this.expectationChecker.handleExpectationAdd(expectation);
        this.expectationAdded = true;
        logger.high().key(LOGGER_KEY).high().action("Added") //
                .token("Expectation", expectation) //
                .token("To Chain", this) //
                .end();

    }
    
    @Override
    public void addImageExpectation(String image) {
    	logger.key(LOGGER_KEY).high().action("Adding") //
        .token("Expectation", image) //
        .token("To Chain", this) //
        .end();
    	// Used only by subscribeSnapshot; subscribe ignores image expectations.
    	this.expectedImages.add(image);
    	logger.high().key(LOGGER_KEY).high().action("Added") //
        .token("Expectation", image) //
        .token("To Chain", this) //
        .end();
    }

    @Override
    public void verifyRecordDelete() {
    }

    public void setFilterPredicate(final Predicate<Pair> pPredicate) {
        this.filter = pPredicate;
    }

    public void setMaxCacheSize(final int maxCacheSize) {
        // The cache is the one the expectation engine reads.
        cache.setMaxCapacity(maxCacheSize);
    }

    public void setTimeoutInMillis(final long timeoutInMillis) {
        // Updates the engine's timeout and the barrier wait limit together, so both stay the same.
        this.expectationChecker.setTimeOut(timeoutInMillis);
        this.timeoutMs = timeoutInMillis;
    }

    public String getChainFullName() {
        return this.chainSubscription.getName();
    }

    @Override
    public void setFieldNames(String[] fieldNames) {
        this.fieldNames = fieldNames;
    }

    @Override
    public String[] getFieldNames() {
        return this.fieldNames;
    }

    /**
     * Only stored and returned; no other code in this class reads it.
     */
    public void setCachedFieldIndexes(final int[] fieldIndexes) {
        this.cachedFieldIndexes = fieldIndexes;

    }

    public int[] getCachedFieldIndexes() {
        return this.cachedFieldIndexes;
    }

    @Override
    public void setExactMatch(boolean exactMatch) {
        this.exactMatch = exactMatch;
    }
    
	@Override
	public boolean getExactMatch() {
		return this.exactMatch;
	}

    @Override
    public String toString() {
        return "{ChainFullName" + getChainFullName() + ", Timeout (ms)=" + this.timeoutMs + "}";
    }
}
