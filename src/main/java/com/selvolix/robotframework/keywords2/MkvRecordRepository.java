/*
 * Keeps a per-instance table of market-data records, keyed by the full name each record reports,
 * and exposes them as Robot Framework keywords. recordDefine builds a record through the injected
 * factory, stores it and returns the full name, which every other keyword takes as its first
 * argument. Those keywords find the record through getRecord, which fails the keyword when the
 * name is unknown. They then configure it (cache size, timeout, filter), attach expectations built
 * from keyword arguments by the Object[] record factory, subscribe it or close it.
 */
package com.selvolix.robotframework.keywords2;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.selvolix.jmix.logging.ILogger;
import com.selvolix.robotframework.base.IMkvRecord;
import com.selvolix.robotframework.base.IMkvRecordFactory;
import com.selvolix.robotframework.base.IReadableRecord;
import com.selvolix.robotframework.base.IRecordFactory;
import com.selvolix.robotframework.base.MkvLibraryLogFactory;
import com.selvolix.robotframework.base.MkvRecord;
import com.selvolix.robotframework.base.MkvRecordFactory;
import com.selvolix.robotframework.base.ObjectArrayRecordFactory;
import com.selvolix.robotframework.base.Pair;
import com.selvolix.robotframework.base.Record;
import com.selvolix.robotframework.exception.FailureException;
import com.selvolix.robotframework.expectation.RecordExpectation;
import com.selvolix.robotframework.expectation.RecordExpectationAdapter;
import com.selvolix.robotframework.expectation.UnpublishExpectation;
import com.selvolix.robotframework.ionbotlibrary.application.ITimeParser;
import com.selvolix.robotframework.ionbotlibrary.application.TimeParser;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.robotframework.javalib.annotation.RobotKeyword;
import org.robotframework.javalib.annotation.RobotKeywords;

@RobotKeywords
public final class MkvRecordRepository {

    public static final String ROBOT_LIBRARY_SCOPE = "TEST CASE";
    private static final String LOGGER_KEY = "MkvRecordRepository";
    private final ILogger logger;
    /**
     * Keyed by getRecordFullName(). A second define that yields the same full name replaces the
     * stored record, and the earlier one is not closed by that.
     */
    private final Map<String, IMkvRecord> recordMap = new Hashtable<String, IMkvRecord>();
    private final IRecordFactory<Object[]> recordFactory;
    private final ITimeParser timeParser;
    private IMkvRecordFactory mkvRecordFactory;

    public MkvRecordRepository() {
        // Default wiring; the next constructor adds a logger from MkvLibraryLogFactory, so
        // instances built without an explicit logger all log through it.
        this(new ObjectArrayRecordFactory(), new TimeParser(), new MkvRecordFactory());
    }

    public MkvRecordRepository(IRecordFactory<Object[]> pRecordFactory, ITimeParser iTimeParser, IMkvRecordFactory pMkvRecordFactory) {
        this(new MkvLibraryLogFactory().createLogger(), pRecordFactory, iTimeParser, pMkvRecordFactory);
    }

    public MkvRecordRepository(ILogger logger, IRecordFactory<Object[]> pRecordFactory, ITimeParser iTimeParser, IMkvRecordFactory pMkvRecordFactory) {
        this.logger = logger;
        recordFactory = pRecordFactory;
        timeParser = iTimeParser;
        mkvRecordFactory = pMkvRecordFactory;
    }

    @RobotKeyword
    public String recordDefine(String source, String tableName, String currency,
            String recordName) {
        // The factory takes currency first, then table, source and name, which is a different
        // order from this keyword's own parameters.
        IMkvRecord record = mkvRecordFactory.create(currency, tableName, source, recordName);
        // The key is the name the record reports, not recordName, so tests must pass the returned
        // value to the later keywords.
        recordMap.put(record.getRecordFullName(), record);

        logger.key(LOGGER_KEY).action("MkvRecord Defined")
        .token("Source", source)
        .token("TableName", tableName)
        .token("Currency", currency)
        .token("RecordName", recordName)
        .token("RecordFullName", record.getRecordFullName())
        .end();

        return record.getRecordFullName();
    }

    @RobotKeyword
    public void recordClose(String recordFullName) {
        IMkvRecord record = getRecord(recordFullName);
        record.close();
    }

    @RobotKeyword
    public void recordUnsubscribe(String recordFullName) {
        IMkvRecord record = getRecord(recordFullName);
        record.close(); // TODO: verificare se qua va bene chiamare close o ci va unsubcribe
    }

    @RobotKeyword
    public void recordCloseAll() {
        // Closes every record defined in this instance. Nothing is removed from the map, so the
        // records can still be looked up afterwards.
        for (IMkvRecord record : recordMap.values()) {
            record.close();
        }
    }

    @RobotKeyword
    public void recordUnsubscribeAll() {
        for (IMkvRecord record : recordMap.values()) {
            record.close(); // TODO: verificare se qua va bene chiamare close o ci va unsubcribe
        }
    }

    @RobotKeyword
    public IReadableRecord recordSubscribe(String recordFullName) throws Exception {
        IMkvRecord record = getRecord(recordFullName);
        record.subscribe();
        if (record != null) {
            // The cast relies on the factory producing an MkvRecord. Once recordWaitUnpublish has
            // set the wait flag, this keyword returns null instead of a Record built from the
            // name.
            if (!((MkvRecord)record).isWaitUnpublishRequested()) {
                return new Record(recordFullName);
            }
        }
        return null;
    }

    @RobotKeyword
    public IReadableRecord recordSubscribeWaitingSnapshotRecord(String recordFullName) throws Exception {
        IMkvRecord record = getRecord(recordFullName);
        // Returns whatever subscribeSnapshot yields, not a new Record made from the name.
        return record.subscribeSnapshot();
    }



    @RobotKeyword
    public IReadableRecord recordVerifyFields(String recordFullName, Object... args) {

        IMkvRecord cmRecord = getRecord(recordFullName);
        // The arguments become a Record that is registered as an expectation on the stored record;
        // the adapter lets the test read that expectation back.
        Record record = recordFactory.create(args);
        RecordExpectation expectation = new RecordExpectation(record);
        cmRecord.addExpectation(expectation);
        return new RecordExpectationAdapter(expectation);
    }

    @RobotKeyword
    public void recordMaxSize(String recordFullName, String maxSize) {
        IMkvRecord record = getRecord(recordFullName);
        // The lookup runs first, so an unknown name fails before maxSize is parsed; non-numeric
        // text then throws NumberFormatException.
        record.setMaxCacheSize(Integer.parseInt(maxSize));
    }

    @RobotKeyword
    public void recordSetTimeout(String recordFullName, String timeout) {
        // The timeout text is parsed before the lookup, and the record receives the millisecond
        // value the parser returns.
        long timeoutInMillis = timeParser.parse(timeout);
        IMkvRecord record = getRecord(recordFullName);
        record.setTimeoutInMillis(timeoutInMillis);
    }

    @RobotKeyword
    public void recordFilter(String recordFullName, String... args) {
        Record record = recordFactory.create(args);

        Collection<Pair> pairs = record.get();
        // Builds an OR of equality tests, one per pair, on top of alwaysFalse. For pairs A and B
        // the predicate is false OR p equals A OR p equals B, so only those pairs pass. When the
        // arguments yield no pairs, it rejects every pair.
        Predicate<Pair> filterPredicate = Predicates.alwaysFalse();
        for (Pair p : pairs) {
            Predicate<Pair> other = Predicates.equalTo(p);
            filterPredicate = Predicates.or(filterPredicate, other);
        }

        IMkvRecord cmRecord = getRecord(recordFullName);
        cmRecord.setFilterPredicate(filterPredicate);
    }

    @RobotKeyword
    public void recordWaitUnpublish(String recordFullName) {
        // The flag set here is what makes recordSubscribe return null, and the
        // UnpublishExpectation joins the record's other expectations.
        MkvRecord rec = (MkvRecord) getRecord(recordFullName);
        rec.setWaitUnpublishRequested(true);
        UnpublishExpectation expectation = new UnpublishExpectation();
        rec.addExpectation(expectation);
    }

    private IMkvRecord getRecord(String recordName) {
        IMkvRecord record = recordMap.get(recordName);
        if (record == null) {
            throw new FailureException("Record with name " + recordName + " not found");
        }
        return record;
    }
}
