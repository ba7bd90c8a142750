/*
 * Manages message queues for Robot keywords. Each define builds a queue through the injected
 * factory, stores it under a fresh random UUID string, makes it the active queue and returns that
 * id. Keywords with an explicit id resolve it through getQueue, which fails the keyword for an
 * unknown id. The varargs keywords treat the id as optional: determineQueue takes the first
 * argument when it matches a stored queue and otherwise falls back to the active queue.
 * removeQueueId strips that argument only when it matches, so the rest can be parsed into a Record
 * by the Object[] factory and added to the queue as an expectation, filter or var-arg set.
 */
package com.selvolix.robotframework.keywords2;

import com.google.common.base.Predicates;
import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.subscribe.function.IFunctionCallResult;
import com.selvolix.robotframework.base.ArgumentSetter;
import com.selvolix.robotframework.base.IMessageQueueFactory;
import com.selvolix.robotframework.base.IReadableRecord;
import com.selvolix.robotframework.base.IRecordFactory;
import com.selvolix.robotframework.base.MessageQueue;
import com.selvolix.robotframework.base.MessageQueueFactory;
import com.selvolix.robotframework.base.MkvLibraryLogFactory;
import com.selvolix.robotframework.base.ObjectArrayRecordFactory;
import com.selvolix.robotframework.base.QueueRecord;
import com.selvolix.robotframework.base.Record;
import com.selvolix.robotframework.base.TypeInferredVarArgumentSetter;
import com.selvolix.robotframework.exception.FailureException;
import com.selvolix.robotframework.expectation.BatchEndExpectation;
import com.selvolix.robotframework.expectation.BatchStartExpectation;
import com.selvolix.robotframework.expectation.MessageQueueExpectation;
import com.selvolix.robotframework.expectation.RecordDeleteExpectation;
import com.selvolix.robotframework.expectation.RecordDoesntExistExpectation;
import com.selvolix.robotframework.expectation.RecordExpectation;
import com.selvolix.robotframework.expectation.RecordExpectationAdapter;
import com.selvolix.robotframework.expectation.UserActionDoesntExistExpectation;
import com.selvolix.robotframework.expectation.UserActionExpectation;
import com.selvolix.robotframework.ionbotlibrary.application.ITimeParser;
import com.selvolix.robotframework.ionbotlibrary.application.TimeParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robotframework.javalib.annotation.RobotKeyword;
import org.robotframework.javalib.annotation.RobotKeywords;

@RobotKeywords
public final class QueueRepository {

    public static final String ROBOT_LIBRARY_SCOPE = "TEST CASE";
    private static final String LOGGER_KEY = "QueueRepository";
    private final ILogger logger;
    /**
     * Keyed by random UUID strings, so defining the same source and name twice creates two
     * separate entries.
     */
    private final Map<String, MessageQueue> queueMap = new Hashtable<String, MessageQueue>();
    /**
     * Id from the most recent define; determineQueue falls back to it, and it stays null until the
     * first define.
     */
    private String activeQueueId;
    private final IRecordFactory<Object[]> recordFactory;
    private final ITimeParser timeParser;
    private final IMessageQueueFactory messageQueueFactory;

    public QueueRepository() {
        this(new ObjectArrayRecordFactory(), new TimeParser(), new MessageQueueFactory());
    }

    public QueueRepository(IRecordFactory<Object[]> pRecordFactory, ITimeParser iTimeParser,
            IMessageQueueFactory pMessageQueueFactory) {
        this(new MkvLibraryLogFactory().createLogger(), pRecordFactory, iTimeParser,
                pMessageQueueFactory);
    }

    public QueueRepository(ILogger logger, IRecordFactory<Object[]> pRecordFactory,
            ITimeParser iTimeParser, IMessageQueueFactory pMessageQueueFactory) {
        this.logger = logger;
        recordFactory = pRecordFactory;
        timeParser = iTimeParser;
        messageQueueFactory = pMessageQueueFactory;
    }

    @RobotKeyword
    public String queueDefine(String source, String name, Object... args) {
        // A random UUID gives each define its own id, independent of source and name.
        UUID uuid = UUID.randomUUID();
        String id = uuid.toString();
        Object[] parseArgs = args;
        // Each queue gets its own ArgumentSetter backed by a type-inferring var-arg setter, passed
        // to the factory together with the raw arguments.
        ArgumentSetter argumentSetter = new ArgumentSetter(new TypeInferredVarArgumentSetter());
        // "_" is the separator used here; queueDefineWithSeparator repeats these steps with a
        // caller-chosen separator.
        MessageQueue queue = messageQueueFactory.create(source, name, "_", argumentSetter,
                parseArgs);
        queueMap.put(id, queue);
        // Makes this queue the target of varargs keywords that omit a queue id.
        activeQueueId = id;

        logger.key(LOGGER_KEY).action("Queue Defined").token("Source", source).token("Name", name)
                .token("Args", Arrays.toString(parseArgs)).end();

        return id;
    }

    @RobotKeyword
    public String queueDefineWithSeparator(String source, String name, String separator,
            Object... args) {
        UUID uuid = UUID.randomUUID();
        String id = uuid.toString();
        Object[] parseArgs = args;
        ArgumentSetter argumentSetter = new ArgumentSetter(new TypeInferredVarArgumentSetter());
        // The only difference from queueDefine is that the caller's separator goes to the factory.
        MessageQueue queue = messageQueueFactory.create(source, name, separator, argumentSetter,
                parseArgs);
        queueMap.put(id, queue);
        activeQueueId = id;

        logger.key(LOGGER_KEY).action("Queue Defined").token("Source", source).token("Name", name)
                .token("Args", Arrays.toString(parseArgs)).end();

        return id;
    }

    @Deprecated
    @RobotKeyword
    public String queueOpen(String source, String name, Object... args) {
        // Delegates entirely, so it also generates a new id and changes the active queue.
        return queueDefine(source, name, args);
    }

    @RobotKeyword
    public void queueClose(String queueId) {
        MessageQueue queue = getQueue(queueId);
        queue.close();
    }

    @RobotKeyword
    public void queueCloseAll() {
        // Closes every queue ever defined; entries stay in the map.
        for (MessageQueue queue : queueMap.values()) {
            queue.close();
        }
    }

    @RobotKeyword
    public void queueSetTimeout(String queueId, String timeout) {
        long timeoutInMillis = timeParser.parse(timeout);
        MessageQueue queue = getQueue(queueId);
        queue.setTimeoutInMillis(timeoutInMillis);
    }

    @RobotKeyword
    public IFunctionCallResult queueCall(String queueId) throws Exception {
        MessageQueue queue = getQueue(queueId);
        return queue.call();
    }

    @RobotKeyword
    public List<QueueRecord> queueCallWaitingQueueRecords(String queueId) throws Exception {
        MessageQueue queue = getQueue(queueId);
        // Copies the map's values into a new list, dropping the keys; the order follows the map's
        // values() iteration.
        Map<String, QueueRecord> resMap = queue.callAndReturnQueueRecords();
        return new ArrayList<QueueRecord>(resMap.values());
    }

    @RobotKeyword
    public List<QueueRecord> queueCallWaitingAllQueueRecords(String queueId) throws Exception {
        MessageQueue queue = getQueue(queueId);
        // Returns the queue's own list unchanged.
        return queue.callAndReturnAllQueueRecords();
    }

    @RobotKeyword
    public IReadableRecord queueVerifyRecord(Object... args) {

        // The record id is read from the raw arguments before any queue id is stripped, so a
        // leading queue id counts as the first of the two positions determineRecId checks.
        String recId = determineRecId(args);

        MessageQueue queue = determineQueue(args);
        Object[] parseArgs = removeQueueId(args);

        if (recId != null) {
            // When an id field was found, one more leading element is dropped. For example,
            // ["<queue id>", "Rec_Id=ABC", "Price=1"] gives recId "ABC". removeQueueId leaves
            // ["Rec_Id=ABC", "Price=1"], and this step leaves ["Price=1"] for the record.
            parseArgs = Arrays.copyOfRange(parseArgs, 1, parseArgs.length);
        }

        Record record = recordFactory.create(parseArgs);
        MessageQueueExpectation expectation = null;

        // Without an id field the expectation is built from the record alone; with one, it also
        // receives the id.
        if (recId == null) {
            expectation = new MessageQueueExpectation(record);
        } else {
            expectation = new MessageQueueExpectation(record, recId);
        }

        queue.addExpectation(expectation);

        return new RecordExpectationAdapter(expectation);
    }

    @RobotKeyword
    public IReadableRecord queueVerifyRecordDelete(Object... args) {

        // Same optional-queue handling as queueVerifyRecord, but without looking for an id field.
        MessageQueue queue = determineQueue(args);
        Object[] parseArgs = removeQueueId(args);

        Record record = recordFactory.create(parseArgs);
        RecordDeleteExpectation expectation = new RecordDeleteExpectation(record);
        queue.addExpectation(expectation);
        return new RecordExpectationAdapter(expectation);
    }

    @RobotKeyword
    public void queueVerifyRecordDoesntExist(Object... args) {

        MessageQueue queue = determineQueue(args);
        Object[] parseArgs = removeQueueId(args);

        Record record = recordFactory.create(parseArgs);
        // The negative expectation is added through the RecordExpectation type, like any positive
        // one.
        RecordExpectation expectation = new RecordDoesntExistExpectation(record);
        queue.addExpectation(expectation);
    }

    @RobotKeyword
    public void queueVerifyBatchStart(String queueId) {
        MessageQueue queue = getQueue(queueId);
        // Batch expectations carry no fields; only the queue id selects where they apply.
        BatchStartExpectation expectation = new BatchStartExpectation();
        queue.addExpectation(expectation);
    }

    @RobotKeyword
    public void queueVerifyBatchEnd(String queueId) {
        MessageQueue queue = getQueue(queueId);
        BatchEndExpectation expectation = new BatchEndExpectation();
        queue.addExpectation(expectation);
    }

    @RobotKeyword
    public void queueSetVarArgs(Object... args) {

        // The check runs before the queue id is stripped. So a single argument naming a queue
        // passes it and leaves an empty var-arg set.
        if (args.length == 0) {
            throw new IllegalArgumentException("Cannot define empty var-arg set "
                    + "to send, if you don't want to send var-args "
                    + "then don't call this keyword");
        }

        Object[] parseArgs = removeQueueId(args);

        // determineQueue inspects the original arguments again, independently of removeQueueId,
        // and both decide on args[0] the same way.
        MessageQueue queue = determineQueue(args);
        queue.setVarArgs(parseArgs);
    }

    @RobotKeyword
    public void queueVerifyUserAction(String queueId, String userErrorCodeString,
            String userActionMessage) {

        // Integer.valueOf runs before the lookup, so non-numeric text throws NumberFormatException
        // even for an unknown queue.
        Integer userErrorCode = Integer.valueOf(userErrorCodeString);

        MessageQueue queue = getQueue(queueId);
        UserActionExpectation userActionExpectation = new UserActionExpectation(userErrorCode,
                userActionMessage);
        queue.addExpectation(userActionExpectation);
    }

    @RobotKeyword
    public void queueVerifyUserActionDoesntExist(String queueId, String userErrorCodeString,
            String userActionMessage) {

        // Same parsing and order as queueVerifyUserAction, but the expectation is the "doesn't
        // exist" variant.
        Integer userErrorCode = Integer.valueOf(userErrorCodeString);

        MessageQueue queue = getQueue(queueId);
        UserActionDoesntExistExpectation userActionExpectation = new UserActionDoesntExistExpectation(
                userErrorCode, userActionMessage);
        queue.addExpectation(userActionExpectation);
    }
    
    @RobotKeyword
    public int queueGetNumRecs(String queueId) {
        MessageQueue queue = getQueue(queueId);
        return queue.getNumRecs();
    }    

    private Object[] removeQueueIdAtStart(Object... args) {
        // Only reached after args[0] matched a queue, so the array has at least one element here.
        return Arrays.copyOfRange(args, 1, args.length);
    }

    // Strips the first argument only when it names a known queue
    private Object[] removeQueueId(Object... args) {
        // An empty array or a null first element also throws inside the try, so such input comes
        // back unchanged.
        try {
            getQueue(args[0].toString());
            return removeQueueIdAtStart(args);
        } catch (RuntimeException e) {
            return args;
        }
    }

    @RobotKeyword
    public void queueFilter(String... args) {
        Record record = recordFactory.create(removeQueueId((Object[])args));
        MessageQueue queue = determineQueue((Object[])args);
        // The filter tests equality with the whole Record, unlike recordFilter, which ORs one
        // equality test per pair.
        queue.setFilterPredicate(Predicates.equalTo(record));
    }
    
    @RobotKeyword
    public void queueMaxSize(String queueId, int maxSize) {
        MessageQueue queue = getQueue(queueId);
        queue.setMaxCacheSize(maxSize);
    }     

    private MessageQueue getQueue(String queueId) {
        MessageQueue queue = queueMap.get(queueId);
        if (queue == null) {
            throw new FailureException("Queue with id " + queueId + " not found");
        }
        return queue;
    }

    // Uses the first argument as queue id if it is known, otherwise the last defined queue
    private MessageQueue determineQueue(Object... args) {
        String queueId = null;
        MessageQueue queue = null;

        try {
            // If the first argument names a stored queue, that argument is used as the id.
            queue = getQueue(args[0].toString());
            queueId = args[0].toString();
        } catch (RuntimeException e) {
            // Any failure above, including an empty array, selects the id of the most recently
            // defined queue.
            queueId = activeQueueId;
        } finally {
            logger.low().key(LOGGER_KEY).action("Determining Queue").token("Id", queueId).end();
            // The finally block always runs, so the queue is looked up again by whichever id was
            // chosen. If the fallback id does not resolve, this lookup throws out of the method.
            queue = getQueue(queueId);
        }

        return queue;
    }

    // Returns the value after '=' of the first or second argument containing "_Id", or null
    protected static String determineRecId(Object... args) {

        // Only the first two arguments are checked, args[0] before args[1]. With fewer than two
        // arguments the result is null.
        String label = "_Id";
        String retValue = null;
        String item = "";

        if (args.length >= 2) {
            item = args[0].toString();

            if (item.contains(label)) {
                int ind_equal = item.indexOf("=");
                // Takes the text after the first "=" and trims it: "Rec_Id = 42" gives "42".
                // Without "=", indexOf returns -1, so the whole item is returned trimmed.
                retValue = item.substring(ind_equal + 1, item.length()).trim();
            } else {
                item = args[1].toString();

                if (item.contains(label)) {
                    int ind_equal = item.indexOf("=");
                    retValue = item.substring(ind_equal + 1, item.length()).trim();
                }
            }
        }

        return retValue;
    }
}
