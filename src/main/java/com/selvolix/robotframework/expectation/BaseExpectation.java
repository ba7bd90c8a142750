/*
 * Common base for typed expectations. It adapts untyped events to the subclass's verify, keeps the
 * last event text and the matched events for reporting, and converts record supply events into
 * records of name-value pairs. By default an expectation is non-strict, fails on timeout and is
 * checked against single events rather than the whole cache.
 */
package com.selvolix.robotframework.expectation;

import com.selvolix.mkv.MkvSupply;
import com.selvolix.mkv.exceptions.MkvException;
import com.selvolix.mkv_wrappers.IMkvType;
import com.selvolix.robotframework.base.IReadableRecord;
import com.selvolix.robotframework.base.Pair;
import com.selvolix.robotframework.base.Record;
import com.selvolix.robotframework.base.event.IEvent;
import com.selvolix.robotframework.base.event.RecordSupplyEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseExpectation<T> implements IExpectation<T> {

	private final List<IEvent> matchedEvents = new ArrayList<>();
	protected IReadableRecord record;
	private final boolean strict;
	private String lastEventReceived;

	protected BaseExpectation() {
		this(false);
	}
	protected BaseExpectation(boolean pStrict) {
		this.strict = pStrict;
	}

	@Override
	public String getFailedComparison() {
		return null;
	}

	@Override
	public final boolean verifyBase(Object event) {
		boolean res = false;
		try {
		   res = verify((T) event);
		} catch (Exception e) {
			// events of another type count as not verified
		}
		return res;
	}

	@Override
	public final boolean canVerify(Object event) {
		boolean handleEvent = true;
		try {
			T typeChecker = (T) event;
			handleEvent = (typeChecker != null);
		} catch (Exception e) {
			handleEvent = false;
		}

		return handleEvent;
	}

	@Override
	public IReadableRecord getRecord() {
		return record;
	}

	@Override
	public boolean isStrict() {
		return strict;
	}

	protected void setLastEventReceived(String eventStr) {
		this.lastEventReceived = eventStr;
	}

	@Override
	public String getLastEventReceived() {
		return lastEventReceived;
	}

	@Override
	public boolean failsOnTimeout() {
		return true;
	}

	/**
	 * Builds a record named after the event and typed with its Mkv type, holding one pair per
	 * field whose name does not start with an underscore. A field that fails to read is reported
	 * on stderr and skipped, so the record can be partial.
	 */
	public static IReadableRecord convertToRecord(RecordSupplyEvent event) {
		Record record = new Record(event.getRecordName());
		
		MkvSupply supply = event.getSupply();
		IMkvType type = event.getMkvType();
		record.setType(type);

		for (int i = 0; i < type.size(); i++) {
			try {
				if (!type.getFieldName(i).startsWith("_"))
					record.add(makePair(supply,type,type.getFieldName(i),i));
			} catch (MkvException e) {
				System.err.println("Field -> " + type.getFieldName(i));
				e.printStackTrace();
			}
		}

		return record;
	}
	
	/**
	 * Maps the field's type code to the matching supply getter; for example, code 3 reads
	 * supply.getInt(idx). Any other code returns null.
	 */
	protected static Pair makePair(MkvSupply supply, IMkvType type, String fieldName, int idx) throws MkvException {
		Pair supplyPair = null;
		
		// field type codes: 0 string, 1 real, 2-4 integer kinds
		switch (type.getFieldType(idx).intValue()) {
		case 0:
			supplyPair = new Pair(fieldName, supply.getString(idx));
			break;
		case 1:
			supplyPair = new Pair(fieldName, supply.getDouble(idx));
			break;
		case 2:
		case 3:
		case 4:
			supplyPair = new Pair(fieldName, supply.getInt(idx));
			break;
		default:
			break;
		}
		return supplyPair;
	}
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}
	
	@Override
	public boolean isToCheckAgainstTheWholeCache() {
		return false;
	}
	
	@Override
	public List<IEvent> getMatchedEvents() {
		return matchedEvents;
	}
}
