/*
 * Holds monitoring records by full name and exposes Robot keywords to define them, choose how they
 * are monitored, attach expectations, start and stop them, and read back the events they gathered.
 * monitoringRecordDefine creates the record through the injected factory and returns the full
 * name. The other keywords use that name to find the record through getRecord, which fails the
 * keyword for an unknown name. Start subscribes the stored record and stop closes it. The record
 * stays in the map after stopping, so its monitored events can still be fetched.
 */
package com.selvolix.robotframework.keywords2;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.robotframework.base.IMkvRecord;
import com.selvolix.robotframework.base.IMonitoringRecordFactory;
import com.selvolix.robotframework.base.IReadableRecord;
import com.selvolix.robotframework.base.IRecordFactory;
import com.selvolix.robotframework.base.MkvLibraryLogFactory;
import com.selvolix.robotframework.base.MonitoringRecord;
import com.selvolix.robotframework.base.MonitoringRecordFactory;
import com.selvolix.robotframework.base.MonitoringType;
import com.selvolix.robotframework.base.ObjectArrayRecordFactory;
import com.selvolix.robotframework.base.Record;
import com.selvolix.robotframework.base.event.IEvent;
import com.selvolix.robotframework.exception.FailureException;
import com.selvolix.robotframework.expectation.IExpectationBase;
import com.selvolix.robotframework.expectation.MonitorFieldsExpectation;
import com.selvolix.robotframework.expectation.RecordExpectation;
import com.selvolix.robotframework.expectation.RecordExpectationAdapter;
import com.selvolix.robotframework.ionbotlibrary.application.ITimeParser;
import com.selvolix.robotframework.ionbotlibrary.application.TimeParser;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robotframework.javalib.annotation.RobotKeyword;
import org.robotframework.javalib.annotation.RobotKeywords;

@RobotKeywords
public final class MonitoringRecordRepository {

    public static final String ROBOT_LIBRARY_SCOPE = "TEST CASE";
    private static final String LOGGER_KEY = "MonitoringRecordRepository";
    private final ILogger logger;
    /**
     * ConcurrentHashMap keyed by full name, so neither keys nor values may be null. Redefining the
     * same full name replaces the entry without closing the old record.
     */
    private final Map<String, MonitoringRecord> recordMap = new ConcurrentHashMap<String, MonitoringRecord>();
    private final IRecordFactory<Object[]> recordFactory;
    private final ITimeParser timeParser;
    private IMonitoringRecordFactory monitoringRecordFactory;

    public MonitoringRecordRepository() {
        this(new ObjectArrayRecordFactory(), new TimeParser(), new MonitoringRecordFactory());
    }

    public MonitoringRecordRepository(IRecordFactory<Object[]> pRecordFactory, ITimeParser iTimeParser, IMonitoringRecordFactory pMonitoringRecordFactory) {
        this(new MkvLibraryLogFactory().createLogger(), pRecordFactory, iTimeParser, pMonitoringRecordFactory);
    }

    public MonitoringRecordRepository(ILogger logger, IRecordFactory<Object[]> pRecordFactory, ITimeParser iTimeParser, IMonitoringRecordFactory pMonitoringRecordFactory) {
        this.logger = logger;
        recordFactory = pRecordFactory;
        timeParser = iTimeParser;
        monitoringRecordFactory = pMonitoringRecordFactory;
    }

    @RobotKeyword
    public String monitoringRecordDefine(String source, String tableName, String currency,
            String recordName) {
        // The factory argument order is currency, table, source, name, unlike the keyword's
        // parameter order.
        MonitoringRecord record = monitoringRecordFactory.create(currency, tableName, source, recordName);
        recordMap.put(record.getRecordFullName(), record);

        logger.key(LOGGER_KEY).action("MonitoringRecord Defined")
        .token("Source", source)
        .token("TableName", tableName)
        .token("Currency", currency)
        .token("RecordName", recordName)
        .token("MonitoringType", MonitoringType.UNORDERED)
        .token("RecordFullName", record.getRecordFullName())
        .end();

        return record.getRecordFullName();
    }



    @RobotKeyword
    public void monitoringRecordSetMonitoringType(String recordFullName, String monitoringTypeStr, Object ... args) throws Exception {
        MonitoringRecord monRecord = getRecord(recordFullName);
        // The type text is turned into a MonitoringType by getFromString.
        MonitoringType type = MonitoringType.getFromString(monitoringTypeStr);

        // With no extra arguments, the record gets a timeout of 0 and no stop condition.
        long timeoutMillis = 0;
        IExpectationBase stopMonitoringCondition = null;
        if (args != null && args.length > 0) {
            //timeout
            timeoutMillis = timeParser.parse((String)args[0]);
            if (args.length > 1) {
                //Record conditions
                Record record = recordFactory.create(Arrays.copyOfRange(args, 1, args.length));
                
                // The condition is a plain RecordExpectation, the same kind that
                // monitoringRecordExpectSupply adds.
                stopMonitoringCondition = new RecordExpectation(record);
            }
        } 
        
        monRecord.setMonitoringType(type, timeoutMillis, stopMonitoringCondition);
    }

    @RobotKeyword
    public IReadableRecord monitoringRecordStart(String recordFullName) throws Exception {
        IMkvRecord record = getRecord(recordFullName);
        // Subscribing is what starts monitoring. The returned Record is new and built only from
        // the name, not from any data received.
        record.subscribe();
        return new Record(recordFullName);
    }

    @RobotKeyword
    public IReadableRecord monitoringRecordStop(String recordFullName) throws Exception {
        IMkvRecord record = getRecord(recordFullName);
        // Closing stops monitoring but leaves the record stored, so
        // monitoringRecordGetMonitoredEvents still works afterwards.
        record.close();
        return new Record(recordFullName);
    }

    @RobotKeyword
    public IReadableRecord monitoringRecordExpectSupply(String recordFullName, Object... args) {
        IMkvRecord cmRecord = getRecord(recordFullName);
        Record record = recordFactory.create(args);
        // The arguments become a Record that is wrapped in a RecordExpectation and added to the
        // record. The adapter gives the test access to that expectation.
        RecordExpectation expectation = new RecordExpectation(record);
        cmRecord.addExpectation(expectation);
        return new RecordExpectationAdapter(expectation);
    }

    @RobotKeyword
    public IReadableRecord monitoringRecordMonitorFields(String recordFullName, Object... args) {
        IMkvRecord cmRecord = getRecord(recordFullName);
        Record record = recordFactory.create(args);
        // Same steps as monitoringRecordExpectSupply, but with a MonitorFieldsExpectation wrapped
        // by the same adapter type.
        MonitorFieldsExpectation expectation = new MonitorFieldsExpectation(record);
        cmRecord.addExpectation(expectation);
        return new RecordExpectationAdapter(expectation);
    }

    @RobotKeyword
    public void monitoringRecordMaxSize(String recordFullName, String maxSize) {
        IMkvRecord record = getRecord(recordFullName);
        // The lookup happens first; non-numeric maxSize then throws NumberFormatException.
        record.setMaxCacheSize(Integer.parseInt(maxSize));
    }

    private MonitoringRecord getRecord(String recordName) {
        MonitoringRecord record = recordMap.get(recordName);
        if (record == null) {
            throw new FailureException("Record with name " + recordName + " not found");
        }
        return record;
    }
    
    @RobotKeyword
    public Collection<IEvent> monitoringRecordGetMonitoredEvents(String recordFullName) {
        MonitoringRecord record = getRecord(recordFullName);
        // Returns the record's own event collection as it is.
        return record.getMonitoredEvents();
    }    
    
    
}
