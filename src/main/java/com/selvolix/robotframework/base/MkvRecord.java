package com.selvolix.robotframework.base;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.google.common.eventbus.EventBus;
import com.selvolix.jmix.core.MkvCurrency;
import com.selvolix.jmix.core.MkvTable;
import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.subscribe.ISubscription;
import com.selvolix.jmix.subscribe.ISubscriptionFactory;
import com.selvolix.jmix.subscribe.SubscriptionFactory;
import com.selvolix.mkv.Mkv;
import com.selvolix.mkv.MkvSupply;
import com.selvolix.mkv.MkvType;
import com.selvolix.mkv_wrappers.impl.MkvImpl;
import com.selvolix.robotframework.application.EventCache;
import com.selvolix.robotframework.application.IEventCache;
import com.selvolix.robotframework.base.event.PublishEvent;
import com.selvolix.robotframework.exception.FailureException;
import com.selvolix.robotframework.expectation.BlockingExpectationEngine;
import com.selvolix.robotframework.expectation.IExpectationBase;
import com.selvolix.robotframework.expectation.RecordExpectationAdapter;
import com.selvolix.robotframework.expectation.RecordNameExpectation;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is used to abstract all Mkv related stuff, provides an event bus
 * which the input and output of the producer and consumer turbines are
 * connected to.
 */
public class MkvRecord implements IMkvRecord {

	/**
	 * A label on which this class logs
	 */
	private static final String LOGGER_KEY = "MkvRecord";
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
	private final IEventCache cache;
	/**
	 * An object that is responsible for checking the expectations on the cache
	 */
	private final BlockingExpectationEngine expectationChecker;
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
	 * Defines which test records should be propagated to others in the app
	 * Filters out the records which shouldn't be used in tests. Put inside the
	 * subscribe roboclass routine
	 */
	private Predicate<Pair> filter;

	/**
	 * When set and the record is not published, subscribe posts an unpublished event instead of
	 * subscribing.
	 */
	boolean waitUnpublishRequested;

	private long timeoutMs;

	private boolean expectationAdded;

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
	public MkvRecord(String currency, String tableName, String source,
			String name) {
		this(new EventBus(), new SubscriptionFactory(new MkvImpl()),
				new Barrier(name), currency, tableName, source, name);
	}

	/**
	 * Constructs a consumer for a given object
	 * 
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
	 */
	public MkvRecord(EventBus bus, ISubscriptionFactory subscriptionFactory,
			IBarrier barrier, String currency, String tableName, String source,
			String name) {
		this(new MkvLibraryLogFactory().createLogger(), bus, subscriptionFactory,
				barrier, currency, tableName, source, name);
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
	 */
	public MkvRecord(ILogger logger, EventBus bus, ISubscriptionFactory subscriptionFactory,
			IBarrier barrier, String currency, String tableName, String source,
			String name) {
		super();
		this.logger = logger;
		this.name = name;
		this.subscriptionFactory = subscriptionFactory;
		this.barrier = barrier;
		this.bus = bus;
		this.cache = new EventCache();
		this.expectationChecker = new BlockingExpectationEngine(barrier, cache);
		// The checker must be on the bus before any subscription exists, or early events posted by
		// the observer would not reach it.
		this.bus.register(expectationChecker);
		this.expectationAdded = false;

		// Default for both the barrier wait and toString until setTimeoutInMillis is called.
		timeoutMs = 10000;

		// Created once here; getRecordFullName and toString read its name, so they work before
		// subscribe.
		this.recordSubscription = this.subscriptionFactory
				.createRecordSubscription(source, new MkvTable(tableName),
						new MkvCurrency(currency), name, null);
	}

	public final boolean isWaitUnpublishRequested() {
		return waitUnpublishRequested;
	}

	@Override
	public void subscribe() throws Exception {
		String errMsg = null;
		final RecordObserver recordObserver = new RecordObserver(bus, barrier,
				filter);
		boolean releasedBeforeTimeout = true;
		
		bus.register(this);
		this.recordSubscription.addObserver(recordObserver);

		// With an unpublish wait requested and nothing published, a PublishEvent(false) goes
		// through the observer so an unpublish expectation can be met without any data.
		if ((waitUnpublishRequested)
				&& (Mkv.getInstance().getPublishManager()
						.getMkvRecord(getRecordFullName()) == null)) {
			logger.key(LOGGER_KEY)
					.action("Record not published and a 'Wait Record Unpublish' has been requested -> record subscription avoided")
					.token("Name", name).end();
			recordObserver.notifyEvent(new PublishEvent(false));
		} else {
			logger.key(LOGGER_KEY).action("Subscribing").token("Record", name)
					.end();

			recordSubscription.subscribe();
			
			try {
				// Verification failures are rethrown with the likely cause added: the record is
				// not published, or fields of its type have no value in its supply.
				expectationChecker.setDoVerifications(true);
			} catch (FailureException ex) {
				if (Mkv.getInstance().getPublishManager()
						.getMkvRecord(getRecordFullName()) == null) {
					throw new FailureException(ex.getMessage()
							+ "\nRecord Not Published");
				} else { // expectation Timeout
					errMsg = getFieldNotSupplied();
					if (errMsg != null){
						throw new FailureException(ex.getMessage() + errMsg);
					} else
						throw ex;
				}				
			}
			
			// With no expectation added, subscribe instead waits on the barrier for up to
			// timeoutMs; RecordObserver releases it when the download begins.
			if (!expectationAdded) {
				try {
					releasedBeforeTimeout = this.barrier.await(timeoutMs);
				} catch (InterruptedException ex) {
					// An interrupt is reported the same way as a timeout.
					releasedBeforeTimeout = false;
				}

				if (!releasedBeforeTimeout) {
					if (Mkv.getInstance().getPublishManager()
							.getMkvRecord(getRecordFullName()) == null) {
						errMsg = "Timeout. Record Not Published";
					} else { // expectation Timeout
						errMsg = "Timeout"
							+ Strings.nullToEmpty(getFieldNotSupplied());
					}
					throw new FailureException(errMsg);
				}
			}
		}
	}

	@Override
	public IReadableRecord subscribeSnapshot() throws Exception {
		String errMsg = null;
		logger.key(LOGGER_KEY).action("Subscribing").token("Record", name)
				.end();
		this.bus.register(this);
		this.recordSubscription.addObserver(new RecordObserver(bus, barrier,
				filter));
		recordSubscription.subscribe();
		
		// The expectation is on the subscription's own full name, and the result wraps it as the
		// readable record.
		RecordNameExpectation e = new RecordNameExpectation(
				recordSubscription.getName());
		expectationChecker.handleExpectationAdd(e);
		
		try {
			expectationChecker.setDoVerifications(true);
		} catch (FailureException ex) {
			if (Mkv.getInstance().getPublishManager()
					.getMkvRecord(getRecordFullName()) == null) {
				throw new FailureException(ex.getMessage()
						+ "\nRecord Not Published");
			} else { // expectation Timeout
				errMsg = getFieldNotSupplied();
				if (errMsg != null) { 
					throw new FailureException(ex.getMessage() + errMsg);
				}
			}

			// Reached when the record is published and no field is missing, so the original
			// failure is kept.
			throw ex;
		}

		return new RecordExpectationAdapter(e);
	}

	// functional part to seek for reason why record timeout
	private String getFieldNotSupplied() {
		String errMsg = null;
		MkvType type = null;
		MkvSupply supply = null;

		Set<String> fieldNameSetType = new HashSet<String>();
		Set<String> fieldNameSetSupplied = new HashSet<String>();

		type = Mkv.getInstance().getPublishManager()
				.getMkvRecord(getRecordFullName()).getMkvType();
		if (type != null) {
			for (int i = 0; i < type.size(); i++) {
				fieldNameSetType.add(type.getFieldName(i));
			}

			supply = Mkv.getInstance().getPublishManager()
					.getMkvRecord(getRecordFullName()).getSupply();
			if (supply != null) {
				// Supply indexes are field indexes into the type, walked until nextIndex returns
				// -1.
				for (int i = supply.firstIndex(); i != -1; i = supply
						.nextIndex(i)) {
					fieldNameSetSupplied.add(type.getFieldName(i));
				}
				final Set<String> diff = Sets.difference(fieldNameSetType,
						fieldNameSetSupplied);
				if (!diff.isEmpty()) {
					errMsg = "\nField Not Supplied: " + diff.toString();
				}
			}
		}
		return errMsg;
	}

	@Override
	public void close() {
		this.recordSubscription.unsubscribe();
	}

	@Override
	public void addExpectation(IExpectationBase expectation) {
		logger.key(LOGGER_KEY).high().action("Adding")
				.token("Expectation", expectation).token("To Record", this)
				.end();
		this.expectationChecker.handleExpectationAdd(expectation);
		// Makes subscribe skip its barrier wait.
		this.expectationAdded = true;
		logger.high().key(LOGGER_KEY).high().action("Added")
				.token("Expectation", expectation).token("To Record", this)
				.end();
	}

	@Override
	public void setFilterPredicate(Predicate<Pair> pPredicate) {
		this.filter = pPredicate;
	}

	@Override
	public void setMaxCacheSize(int maxCacheSize) {
		cache.setMaxCapacity(maxCacheSize);
	}

	@Override
	public void setTimeoutInMillis(long timeoutInMillis) {
		// Keeps the checker's timeout and the barrier wait of subscribe the same.
		expectationChecker.setTimeOut(timeoutInMillis);
		timeoutMs = timeoutInMillis;
	}

	@Override
	public String getRecordFullName() {
		return this.recordSubscription.getName();
	}

	public final void setWaitUnpublishRequested(boolean waitUnpublishRequested) {
		this.waitUnpublishRequested = waitUnpublishRequested;
	}
	
    @Override
    public String toString() { 
            return "{RecordFullName()=" + this.getRecordFullName()
                        + ", Timeout (ms)=" + this.timeoutMs + "}"; 
    } 

}
