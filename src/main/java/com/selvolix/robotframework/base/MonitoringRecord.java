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
import com.selvolix.robotframework.application.IMonitoringEventCache;
import com.selvolix.robotframework.application.MonitoringRecordEventCache;
import com.selvolix.robotframework.base.event.IEvent;
import com.selvolix.robotframework.expectation.IExpectationBase;
import com.selvolix.robotframework.expectation.MonitoringExpectationEngine;

import java.util.Collection;

import org.apache.commons.lang.NotImplementedException;

/**
 * Consumer of one record that publishes its updates on an event bus, where a monitoring
 * expectation engine checks them against the added expectations.
 */
public class MonitoringRecord implements IMkvRecord {

    /**
     * A label on which this class logs
     */
    private static final String LOGGER_KEY = "MonitoringRecord";
    /**
     * The logger used to log invocation
     */
    private final ILogger logger;

    /**
     * Factory that is used to create subscriptions
     */
    private final ISubscriptionFactory subscriptionFactory;
    /**
     * The test that uses this object will be waiting on the barrier till events
     * are processed at the other end
     */
    private final IBarrier barrier;
    /**
     * Cache containing all published events
     */
    private final IMonitoringEventCache cache;
    /**
     * An object that is responsible for checking the expectations on the cache
     */
    private MonitoringExpectationEngine expectationChecker =null;
    /**
     * An Event Bus which the events are published to
     */
    private final EventBus bus;
    /**
     * The record subscription
     */
    private final ISubscription recordSubscription;

    /**
     * An identifier of the consumer
     */
    private final String name;
    
    /**
     * Defines which test records should be propagated to others in the app Filters
     * out the records which shouldn't be used in tests. Put inside the subscribe
     * roboclass routine
     */
    private Predicate<Pair> filter;
    private long timeoutMs;
   
    /**
     * Constructs a consumer that uses Mkv based subscription
     * 
     * @param currency
     *            Currency of the object it will subscribe to
     * @param tableName
     *            Table name of the object it will subscribe to
     * @param source
     *            The name of the producer
     * @param name
     *            An identifier of the consumer
     */
    
    public MonitoringRecord(String currency, String tableName, String source, 
    		String name, MonitoringType monitoringType,long timeOutMs,IExpectationBase stopExpectation) {
        // Builds its own bus, subscription factory and a barrier named after the consumer, so
        // nothing is shared with other records.
        this(new EventBus(), new SubscriptionFactory(new MkvImpl()), new Barrier(name),
                currency, tableName, source, name, monitoringType, timeOutMs, stopExpectation);
    }
    public MonitoringRecord(String currency, String tableName, String source, 
    		String name) {
        // Defaults to unordered monitoring with a zero timeout and no stop expectation.
        this(new EventBus(), new SubscriptionFactory(new MkvImpl()), new Barrier(name),
                currency, tableName, source, name, MonitoringType.UNORDERED, 0L, null);
    }

    public MonitoringRecord(EventBus bus, ISubscriptionFactory subscriptionFactory,
            IBarrier barrier, String currency, String tableName, String source, String name,
            MonitoringType monitoringType,long timeOutMs, IExpectationBase stopExpectation) {
        this(new MkvLibraryLogFactory().createLogger(), bus, subscriptionFactory,
                barrier, currency, tableName, source, name, monitoringType, timeOutMs, stopExpectation);
    }
    /**
     * Constructs a consumer for a given object
     * 
     * @param logger
     *            A logger to be used by this class
     * @param bus
     *            - the Guava event bus
     * @param subscriptionFactory
     *            - the subscription factory
     * @param barrier
     *            The barrier that should finish waiting once events from the
     *            test are processed
     * @param currency
     *            Currency of the object it will subscribe to
     * @param tableName
     *            Table name of the object it will subscribe to
     * @param source
     *            The name of the producer
     * @param name
     *            An identifier of the consumer
     * @param monitoringType
     *            Defines how the monitoring is checked. Ordered if rows
     *            are supposed to come in the order of expectations
     * @param timeOutMs
     *            Max time in ms after that an exception would be thrown
     * @param stopExpectation
     *            Expectation passed to the monitoring engine
     */
    public MonitoringRecord(ILogger logger, EventBus bus, ISubscriptionFactory subscriptionFactory,
            IBarrier barrier, String currency, String tableName, String source, String name,
            MonitoringType monitoringType,long timeOutMs, IExpectationBase stopExpectation) {
                this.logger = logger;
                this.name = name;
                this.subscriptionFactory = subscriptionFactory;
                this.barrier = barrier;
                this.bus = bus;
                // The cache is created here and handed to the engine, so setMaxCacheSize affects
                // the cache the engine reads.
                this.cache = new MonitoringRecordEventCache();
                this.timeoutMs =timeOutMs;
                this.expectationChecker = new MonitoringExpectationEngine(barrier, 
                		cache, monitoringType,timeOutMs,stopExpectation);
                // The engine is registered on the bus at construction, before any subscription
                // exists, so it sees every event published later.
                this.bus.register(expectationChecker);

                // Only creates the subscription; nothing is received until subscribe() is called.
                this.recordSubscription = this.subscriptionFactory.createRecordSubscription(source,
                        new MkvTable(tableName), new MkvCurrency(currency), name, null);
    }
    
    public void setMonitoringType(MonitoringType monitoringType,long timeOutMs, IExpectationBase stopExpectation){
    	this.expectationChecker.setMonitoringType(monitoringType,timeOutMs, stopExpectation);
    }

    @Override
    public void subscribe() throws Exception {
        final MonitoringRecordObserver recordObserver = new MonitoringRecordObserver(bus, barrier,
                filter);
        
        bus.register(this);
        // The observer is attached before subscribing so the first download's events reach the
        // bus.
        this.recordSubscription.addObserver(recordObserver);

        logger.key(LOGGER_KEY).action("Subscribing").token("Record", name).end();
        
        // The engine is started before the subscription opens, so it is already running when the
        // first events arrive.
        expectationChecker.start();

        recordSubscription.subscribe();
        
    }

    @Override
    public IReadableRecord subscribeSnapshot() throws Exception {
        // Snapshot subscription is not supported by this record type.
        throw new NotImplementedException();
    }

    @Override
    public void close() {
    	try{
            // Switching verifications on triggers the final check; unsubscribe sits in finally so
            // the subscription is released even if that check throws.
            expectationChecker.setDoVerifications(true);// last check
            
    	} finally{
    		this.recordSubscription.unsubscribe();
    		
    	}
    }
    
    
    public Collection<IEvent> getMonitoredEvents(){
    	return expectationChecker.getMonitoredEvents();
    }

    @Override
    public void addExpectation(IExpectationBase expectation) {
        logger.key(LOGGER_KEY).high().action("Adding").token("Expectation", expectation)
                .token("To Record", this).end();
        this.expectationChecker.handleExpectationAdd(expectation);
        logger.high().key(LOGGER_KEY).high().action("Added").token("Expectation", expectation)
                .token("To Record", this).end();
    }

    @Override
    public void setFilterPredicate(Predicate<Pair> pPredicate) {
        // Filtering is not supported here; any call throws.
        throw new NotImplementedException();
    }

    @Override
    public void setMaxCacheSize(int maxCacheSize) {
        cache.setMaxCapacity(maxCacheSize);
    }

    @Override
    public void setTimeoutInMillis(long timeoutInMillis) {
    	// The field only feeds toString; the engine holds the timeout that is actually applied.
    	this.timeoutMs=timeoutInMillis;
        expectationChecker.setTimeOut(timeoutInMillis);

    }

    @Override
    public String toString() { 
            return "{RecordFullName=" + this.getRecordFullName() 
                        + ", Timeout (ms)=" + this.timeoutMs + "}"; 
    } 

    @Override
    public String getRecordFullName() {
        // The full name comes from the subscription created in the constructor.
        return this.recordSubscription.getName();
    }

}
