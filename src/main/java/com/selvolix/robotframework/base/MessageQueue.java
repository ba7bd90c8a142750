/*
 * Opens a message queue in two steps: it calls a named platform function, then subscribes to the
 * queue named in that function's reply. In call(), a filtering record observer feeds records onto
 * the shared EventBus, where the registered BlockingExpectationEngine checks added expectations
 * against an EventCache. In the same mode, a counting observer keeps the record names behind
 * getNumRecs(). In the callAndReturn modes, a collecting observer fills a name-keyed map and an
 * arrival-ordered list, and the caller blocks on a semaphore until the download ends or the
 * timeout elapses. The timeout bounds both the function reply and that wait, and close()
 * unsubscribes the most recent subscription.
 */
package com.selvolix.robotframework.base;

import com.google.common.base.Predicate;
import com.google.common.eventbus.EventBus;
import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.subscribe.IRecordEvent;
import com.selvolix.jmix.subscribe.ISubscription;
import com.selvolix.jmix.subscribe.ISubscriptionConfiguration;
import com.selvolix.jmix.subscribe.ISubscriptionFactory;
import com.selvolix.jmix.subscribe.SubscriptionConfiguration;
import com.selvolix.jmix.subscribe.SubscriptionFactory;
import com.selvolix.jmix.subscribe.SupplyLogLevel;
import com.selvolix.jmix.subscribe.function.IFunctionCallResult;
import com.selvolix.mkv.MkvType;
import com.selvolix.mkv_wrappers.impl.MkvImpl;
import com.selvolix.robotframework.application.EventCache;
import com.selvolix.robotframework.application.IEventCache;
import com.selvolix.robotframework.exception.FailureException;
import com.selvolix.robotframework.expectation.BlockingExpectationEngine;
import com.selvolix.robotframework.expectation.IExpectationBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class MessageQueue extends BaseFunction {

    private static final String LOGGER_KEY = "MessageQueue";

    private final ILogger logger;

    private final ISubscriptionFactory subscriptionFactory;

    private final IBarrier barrier;
    private final IEventCache cache;
    private final BlockingExpectationEngine expectationChecker;
    private final EventBus bus;

    /**
     * Most recent subscription, assigned inside makeQueueSubscription and used by close(); null
     * until a call has subscribed.
     */
    private ISubscription subscription;

    /**
     * Milliseconds, default 10000, used for the function-call timeout and for the record wait in
     * callAndReturn.
     */
    private long timeoutInMillis = 10000;

    /**
     * Names of records currently in the queue, kept by MessageQueueCountRecObserver during call();
     * its size is what getNumRecs() reports.
     */
    private Set<String> recNameInMsgQ = new HashSet<String>();
    /**
     * Latest QueueRecord per record name, written by MessageQueueGetAllRecordsObserver;
     * callAndReturnQueueRecords hands out this same map.
     */
    private Map<String, QueueRecord> recObjInMsgQ = new HashMap<String, QueueRecord>();
    /**
     * Every current QueueRecord in arrival order, with an updated record moved to the end; filled
     * by the same observer as the map.
     */
    private ArrayList<QueueRecord> allRecObjInMsgQ = new ArrayList<QueueRecord>();

    /**
     * Optional test applied to each record in call(); null accepts everything. It is read at event
     * time, so setting it after call() still affects later records.
     */
    private Predicate<Record> filter = null;

    private MkvType typeMsgQ = null;
    /**
     * Placed between source and name to form the function name; for example, source "SRC",
     * separator "_" and name "Q" give "SRC_Q".
     */
    private String separator = null;

    /**
     * Builds its own EventBus, a SubscriptionFactory over MkvImpl and a Barrier for the given
     * name.
     */
    public MessageQueue(String source, String name, String separator, IArgumentSetter argumentSetter, Object... args) {
        this(new EventBus(), new SubscriptionFactory(new MkvImpl()), new Barrier(name), source, name, separator, argumentSetter,
                args);
    }

    /**
     * Uses the library's status-aware logger from MkvLibraryLogFactory.
     */
    public MessageQueue(EventBus eventBus, ISubscriptionFactory iSubscriptionFactory, IBarrier iBarrier, String source, String name, String separator,
            IArgumentSetter argumentSetter, Object... args) {
        this(new MkvLibraryLogFactory().createLogger(),eventBus, iSubscriptionFactory, iBarrier, source, name, separator, argumentSetter, args);
    }

    public MessageQueue(ILogger logger, EventBus eventBus,
                        ISubscriptionFactory iSubscriptionFactory, IBarrier iBarrier,
                        String source, String name, String separator,
                        IArgumentSetter argumentSetter, Object... args) {
        super(eventBus, argumentSetter);
        this.logger = logger;
        this.source = source;
        this.name = name;
        this.separator = separator;
        this.params = args;

        subscriptionFactory = iSubscriptionFactory;
        barrier = iBarrier;

        bus = eventBus;

        // A fresh cache per queue, shared only with the expectation engine below and bounded
        // through setMaxCacheSize.
        cache = new EventCache();

        // The engine uses the same barrier the record observer is given, and it must be on the bus
        // to receive the events that observer posts.
        expectationChecker = new BlockingExpectationEngine(barrier, cache);
        //register expectationEngine
        bus.register(expectationChecker);
    }

    /**
     * Returns the raw function reply once the queue is subscribed and verification is on. Any
     * failure inside the try, including an error reply, is rethrown as FailureException carrying
     * the reply's code and message.
     */
    public IFunctionCallResult call() throws Exception {
        logger.key(LOGGER_KEY).action("Calling Function").token("Name", source + separator + name).token("Timeout (ms)", timeoutInMillis).end();

        // Actor on the bus must be registered before notifying events
        bus.register(this);
        // Waits up to timeoutInMillis for the reply; an exception here propagates unwrapped
        // because it happens before the try.
        IFunctionCallResult functionCallResult = callFunction(source + separator + name, timeoutInMillis);

        try {
            // register to the message queue after the reply is received

            //check the result is ok and parse it
            if ((functionCallResult.isError()) || (functionCallResult.getErrorCode() != 0)) {
                throw new FailureException("Function result parser error");
            }

            logger.key(LOGGER_KEY).action("Function Reply Received, Subscribing").token("Queue", name).end();
            //make the subscription object
            ISubscription subscription = makeQueueSubscription(functionCallResult);
            //add record observer
            subscription.addObserver(new MessageQueueRecordObserver(bus, barrier, null) {
                @Override
                protected boolean accepts(IRecordEvent event) {
                    // Converts the event to a Record only when a filter is set; filter is the
                    // enclosing field, read again on every event.
                    return filter == null || filter.apply(RecordObserver.toRecord(event));
                }
            });

            //add Rec Name counting observer
            subscription.addObserver(new MessageQueueCountRecObserver(recNameInMsgQ));

            // Both observers are attached before subscribe(), so records delivered as soon as the
            // subscription starts already reach them.
            logger.key(LOGGER_KEY).action("Queue Subscribed, Opening Barrier").token("Queue", name).end();

            //subscribe to start getting record download into the recordObserver onto the bus
            //the observer will store the last record downloaded and the pair (E and B) that created
            //the expectation will get the last value and do the comparison
            subscription.subscribe();
        
            // Verification is enabled only after a successful subscribe; on any failure path it is
            // left unchanged.
            expectationChecker.setDoVerifications(true);

            return functionCallResult;
        } catch (Exception e) {
            // Summarises the reply as, for example, Code {3} Message {bad}, or as null when there
            // is no reply.
            String funCallResult = (functionCallResult != null) ? "Code {" + functionCallResult.getErrorCode() + "} Message {" + functionCallResult.getErrorMessage() + "}" : "null";

            logger.key(LOGGER_KEY).low().action("Function Call Failed")
                    .token("Name", source + separator + name).token("Result Code", functionCallResult.getErrorCode())
                    .token("Result Message", functionCallResult.getErrorMessage()).end();

            // Keeps the original exception as the cause.
            throw new FailureException("Failed to open the Message queue. Request outcome {" + funCallResult + "}", e);
        }
    }

    /**
     * Returns the map the collecting observer keeps writing to; because the subscription stays
     * open, later events can still change it.
     */
    public Map<String, QueueRecord> callAndReturnQueueRecords() throws Exception {
        callAndReturn();
        return recObjInMsgQ;
    }

    /**
     * Like callAndReturnQueueRecords, but returns the ordered list of all current records.
     */
    public ArrayList<QueueRecord> callAndReturnAllQueueRecords() throws Exception {
        callAndReturn();
        return allRecObjInMsgQ;
    }

    /**
     * Performs the same reply check and subscription as call(), but attaches only the collecting
     * observer, with no filter or verification. After subscribing, it waits for that observer to
     * signal the end of the download.
     */
    private void callAndReturn() throws Exception {
        logger.key(LOGGER_KEY).action("Calling Function").token("Name", source + separator + name).token("Timeout (ms)", timeoutInMillis).end();

        // Actor on the bus must be registered before notifying events
        bus.register(this);
        // Has one permit, which the observer's constructor takes, so the tryAcquire below blocks
        // until the observer releases it on download end, batch end or delete end.
        Semaphore sem = new Semaphore(1);
        IFunctionCallResult functionCallResult = callFunction(source + separator + name, timeoutInMillis);

        try {
            // register to the message queue after the reply is received

            //check the result is ok and parse it
            if ((functionCallResult.isError()) || (functionCallResult.getErrorCode() != 0)) {
                throw new FailureException("Function result parser error");
            }

            logger.key(LOGGER_KEY).action("Function Reply Received, Subscribing").token("Queue", name).end();
            //make the subscription object
            ISubscription subscription = makeQueueSubscription(functionCallResult);
            //add record observer
            subscription.addObserver(new MessageQueueGetAllRecordsObserver(recObjInMsgQ, allRecObjInMsgQ, timeoutInMillis, sem));
            logger.key(LOGGER_KEY).action("Queue Subscribed, Opening Barrier").token("Queue", name).end();
            // Observers must already be attached here, since subscribing starts the record
            // delivery that eventually releases the semaphore.
            subscription.subscribe();           
        } catch (Exception e) {
            String funCallResult = (functionCallResult != null) ? "Code {" + functionCallResult.getErrorCode() + "} Message {" + functionCallResult.getErrorMessage() + "}" : "null";

            logger.key(LOGGER_KEY).low().action("Function Call Failed")
            .token("Name", source + separator + name).token("Result Code", functionCallResult.getErrorCode())
            .token("Result Message", functionCallResult.getErrorMessage()).end();

            throw new FailureException("Failed to open the Message queue. Request outcome {" + funCallResult + "}", e);
        }   
        // A separate wait of up to timeoutInMillis; with the default 10000 ms, no end callback
        // within 10 seconds of subscribing makes this fail, while the subscription itself stays
        // open.
        if (!sem.tryAcquire(timeoutInMillis,TimeUnit.MILLISECONDS)) {
            throw new FailureException("MessageQueue not returned records before timeout elapsed.");
        }
    }

    /**
     * Resolves the queue name from the reply, creates an MQ subscription with HIGH supply logging,
     * and also stores it in the field used by close().
     */
    private ISubscription makeQueueSubscription(IFunctionCallResult functionCallResult) {
        logger.key(LOGGER_KEY).action("Subscribing").token("Queue", name).end();
        // Tries the result field QueueName first, then queueName.
        String queueName = functionCallResult.getResultAsString("QueueName");
        if (queueName == null) {
            queueName = functionCallResult.getResultAsString("queueName");
        }
        if (queueName == null) { // fall back to the queue name carried in the reply message ("OK:objname,<name>")
            String message = functionCallResult.getErrorMessage();
            // For example, message "OK:objname,Q1" splits into ["OK:objname", "Q1"] and yields Q1;
            // any text after a second comma is dropped.
            String[] parts = message.split(",");
            // Without at least two parts and the marker in the first, queueName stays null and is
            // passed to the factory as is.
            if(parts.length>=2 && parts[0].contains("OK:objname")){
                queueName = parts[1];
            }
        }
        ISubscriptionConfiguration subscriptionConfiguration = new SubscriptionConfiguration();
        subscriptionConfiguration.setSupplyLogLevel(SupplyLogLevel.HIGH);
        subscription = subscriptionFactory.createMQSubscription(queueName, subscriptionConfiguration);
        return subscription;
    }

    /**
     * Unsubscribes the most recent subscription. Any exception, including the one raised when
     * nothing has been subscribed yet, is logged at low level and swallowed.
     */
    public void close() {
        try {
            subscription.unsubscribe();
        } catch (Exception e) {
            logger.key(LOGGER_KEY).low().action("Error While Closing").token("Queue", name).end();
        }
    }

    /**
     * Logs at high level before and after the engine takes the expectation, so an Adding line with
     * no matching Added shows where a call stalled.
     */
    public void addExpectation(IExpectationBase expectation) {
        logger.key(LOGGER_KEY).high().action("Adding").token("Expectation", expectation)
                .token("To Queue", this).end();
        expectationChecker.handleExpectationAdd(expectation);
        logger.high().key(LOGGER_KEY).high().action("Added").token("Expectation", expectation)
                .token("To Queue", this).end();

    }

    public void setFilterPredicate(Predicate<Record> pPredicate) {
        this.filter = pPredicate;
    }

    public void setVarArgs(Object... objects) {
        logger.key(LOGGER_KEY).action("Setting").token("VarArgs", Arrays.toString(objects)).end();
        varargs = objects;
    }

    // Accessors

    public void setMaxCacheSize(int maxCacheSize) {
        // Bounds the EventCache that the expectation engine reads.
        cache.setMaxCapacity(maxCacheSize);
    }

    public void setTimeoutInMillis(long timeoutInMillis) {
        // Keeps the engine's timeout in step with the queue's own, which later calls use for the
        // function reply and the record wait.
        expectationChecker.setTimeOut(timeoutInMillis);
        this.timeoutInMillis = timeoutInMillis;
    }

    @Override
    public void clearDown() {
    }

    @Override
    public String toString() {
        return "{"
                + "Source=" + source + ", "
                + "Name=" + name + ", "
                + "Params=" + Arrays.toString(params) + ", "
                + "VarArgs=" + Arrays.toString(varargs) + ", "
                + "TypedVarArgs=" + Arrays.toString(typedVarArgs)
                + "Timeout (ms)=" + timeoutInMillis
                + "}";
    }

    /**
     * Counts distinct record names reported through call()'s subscription; the callAndReturn
     * methods do not update this set.
     */
    public int getNumRecs()
    {
        return recNameInMsgQ.size();
    }

}
