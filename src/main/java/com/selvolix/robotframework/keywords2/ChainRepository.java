/*
 * Exposes Robot Framework keywords that define chains, subscribe to them and queue expectations
 * against their records. The chain factory builds each chain, and the chain is stored in a map
 * under the full name it reports. Every later keyword looks the chain up there by that name and
 * fails if it is absent. So chainDefine must run first, followed by keywords that set fields,
 * timeout, filter or cache size, add expectations and subscribe. With the test-case library scope,
 * Robot Framework gives each test case its own instance and so its own map.
 */
package com.selvolix.robotframework.keywords2;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.selvolix.jmix.logging.ILogger;
import com.selvolix.robotframework.base.ChainFactory;
import com.selvolix.robotframework.base.IChain;
import com.selvolix.robotframework.base.IChainFactory;
import com.selvolix.robotframework.base.IReadableRecord;
import com.selvolix.robotframework.base.IRecordFactory;
import com.selvolix.robotframework.base.MkvLibraryLogFactory;
import com.selvolix.robotframework.base.ObjectArrayRecordFactory;
import com.selvolix.robotframework.base.Pair;
import com.selvolix.robotframework.base.Record;
import com.selvolix.robotframework.exception.FailureException;
import com.selvolix.robotframework.expectation.BatchEndExpectation;
import com.selvolix.robotframework.expectation.BatchStartExpectation;
import com.selvolix.robotframework.expectation.RecordExpectation;
import com.selvolix.robotframework.expectation.RecordExpectationAdapter;
import com.selvolix.robotframework.ionbotlibrary.application.ITimeParser;
import com.selvolix.robotframework.ionbotlibrary.application.TimeParser;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.robotframework.javalib.annotation.RobotKeyword;
import org.robotframework.javalib.annotation.RobotKeywords;

@RobotKeywords
public final class ChainRepository {
	public static final String ROBOT_LIBRARY_SCOPE = "TEST CASE";
	private final static String LOGGER_KEY="ChainRepository";
	
	/**
	 * Keyed by chain full name. Defining a chain whose full name already exists replaces the map
	 * entry without closing the earlier chain.
	 */
	private final Map<String, IChain> chainMap = new Hashtable<String, IChain>();
	private final IRecordFactory<Object[]> recordFactory;
	private final ITimeParser timeParser;
	private final IChainFactory chainFactory;
	private final ILogger logger;
	
	public ChainRepository() {
		this(new ObjectArrayRecordFactory(), new TimeParser(), new ChainFactory());
	}
	
	public ChainRepository(IRecordFactory<Object[]> pRecordFactory, ITimeParser iTimeParser, 
			IChainFactory pChainFactory) {
		this(new MkvLibraryLogFactory().createLogger(), pRecordFactory, iTimeParser, pChainFactory);
	}

	public ChainRepository(ILogger logger, IRecordFactory<Object[]> pRecordFactory, ITimeParser iTimeParser, 
			IChainFactory pChainFactory) {
		this.logger = logger;
		recordFactory = pRecordFactory;
		timeParser = iTimeParser;
		chainFactory = pChainFactory;
	}		
	
	@RobotKeyword
	public String chainDefine(String source, String tableName, String currency, String chainName) {
		IChain chain = chainFactory.create(source, tableName, currency, chainName);
		chainMap.put(chain.getChainFullName(), chain);
		logger.key(LOGGER_KEY).action("Chain Defined").
		token("Source",source).token("TableName",tableName).
		token("Currency",currency).token("ChainName",chainName).
		token("ChainFullName", chain.getChainFullName()).end();
		return chain.getChainFullName();
	}

	@RobotKeyword
	public void chainClose(String chainFullName) {
		IChain chain = getChain(chainFullName);
		chain.close();
	}

	@RobotKeyword
	public void chainUnsubscribe(String chainFullName) {
		IChain chain = getChain(chainFullName);
		chain.close();
	}

	@RobotKeyword
	public void chainCloseAll() {
		// Closes every chain defined so far in this instance. The entries stay in the map, so
		// their names still resolve afterwards.
		for (IChain chain : chainMap.values()) {
			chain.close();
		}
	}
	
	@RobotKeyword
	public void chainUnsubscribeAll() {
		for (IChain chain : chainMap.values()) {
			chain.close();
		}
	}

	@RobotKeyword
	public void chainSetTimeout(String chainFullName, String timeout) {
		long timeoutInMillis = timeParser.parse(timeout);
		IChain chain = getChain(chainFullName);		
		chain.setTimeoutInMillis(timeoutInMillis);
	}

	@RobotKeyword
	public void chainSubscribe(String chainFullName) throws Exception {
		IChain chain = getChain(chainFullName);
		chain.subscribe();
	}

	@RobotKeyword
	public List<String> chainSubscribeWaitingSnapshotRecords(String chainFullName) throws Exception {
		IChain chain = getChain(chainFullName);
		return chain.subscribeSnapshot();
	}			
	
	@RobotKeyword
	public void chainContentSetFields(String chainFullName, String[] fieldNames) throws Exception {
		IChain chain = getChain(chainFullName);		
		chain.setFieldNames(fieldNames);
	}

	@RobotKeyword
	public void chainContentVerifyRecord(String chainFullName, Object... args) throws Exception {
		IChain chain = getChain(chainFullName);
		
		// The field names set by chainContentSetFields fix how many values each record needs, so
		// that keyword must run first.
		if (chain.getFieldNames() == null) {
			throw new IllegalArgumentException("Illegal call to chainVerifyRecordFields: must call chainSetFields first");
		}
		if (chain.getFieldNames().length != args.length) {
			throw new IllegalArgumentException("Wrong number of field values to chainVerifyRecordFields: expected " + chain.getFieldNames().length + " got " + args.length);
		}
		
		// Builds the image by wrapping each value's toString in braces; for example, args 5 and
		// "X" give "{5}{X}". Every value must be non-null for toString to be called.
		String image = "";
		for (Object o : args) {
			image = image + "{" + o.toString() + "}";
		}
		
		chain.addImageExpectation(image);
	}

	@RobotKeyword
	public List<String> chainContentSubscribe(String chainFullName, int exactChainMatch) throws Exception {
		IChain chain = getChain(chainFullName);
		// Any nonzero value turns exact matching on and 0 turns it off. The setting is applied
		// before the snapshot subscription starts.
		chain.setExactMatch((exactChainMatch != 0));
		return chain.subscribeSnapshot();
	}
	
	@RobotKeyword
	public IReadableRecord chainVerifyRecord(String chainFullName, Object... args) {
		IChain chain = getChain(chainFullName);
		// The record factory turns the raw keyword arguments into a record. The returned adapter
		// wraps the same expectation object that was queued on the chain.
		Record record = recordFactory.create(args);		
		RecordExpectation expectation = new RecordExpectation(record);
		chain.addExpectation(expectation);
		return new RecordExpectationAdapter(expectation);
	}

	@RobotKeyword
	public void chainVerifyDownloadStart(String chainFullName) {
		IChain chain = getChain(chainFullName);
		BatchStartExpectation expectation = new BatchStartExpectation();
		chain.addExpectation(expectation);
	}
		
	@RobotKeyword
	public void chainVerifyDownloadEnd(String chainFullName) {
		IChain chain = getChain(chainFullName);
		BatchEndExpectation expectation = new BatchEndExpectation();
		chain.addExpectation(expectation);
	}

	@RobotKeyword
	public void chainMaxSize(String chainFullName, String maxSize) {
		IChain chain = getChain(chainFullName);				
		// The text must be a decimal integer, because Integer.parseInt throws
		// NumberFormatException otherwise.
		chain.setMaxCacheSize(Integer.parseInt(maxSize));		
	}
	@RobotKeyword	
	public void chainFilter(String chainFullName, String... args) {
		Record record = recordFactory.create(args);
		Collection<Pair> pairs = record.get();
		// Starts from alwaysFalse and ORs in one equality test per pair, so a pair passes when it
		// equals any pair built from the arguments. With no pairs, the predicate matches nothing.
		Predicate<Pair> filterPredicate = Predicates.alwaysFalse();		
		Predicate<Pair> other;
		for(Pair p: pairs) {
			other = Predicates.equalTo(p);
			filterPredicate = Predicates.or(filterPredicate, other);
		}
		IChain chain = getChain(chainFullName);				
		chain.setFilterPredicate(filterPredicate);		
	}

	/**
	 * Resolves a full chain name and throws FailureException when no chain was defined under it,
	 * so the keyword fails instead of continuing with null.
	 */
	private IChain getChain(String chainName) {		
		IChain chain = chainMap.get(chainName);
		if (chain == null) {
			throw new FailureException("Chain with name " + chainName + " not found");
		}
		return chain;
	}
}
