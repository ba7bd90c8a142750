/*
 * Creates MonitoringRecord instances through the seven-argument constructor. The short create
 * overload routes through the full one, so both share one construction path.
 */
package com.selvolix.robotframework.base;

import com.selvolix.robotframework.expectation.IExpectationBase;

/**
 * Factory to create Mkv based monitoring records
 */
public final class MonitoringRecordFactory implements IMonitoringRecordFactory {

	@Override
	public final MonitoringRecord create(String pCurrency, String pTable,
			String pPublisher, String pRecordName,MonitoringType monitoringType,
			long timeoutMs,IExpectationBase stopExpectation) {
		return new MonitoringRecord(pCurrency, pTable, pPublisher,
				pRecordName, monitoringType,timeoutMs,stopExpectation);
	}
	@Override
	public  MonitoringRecord create(String pCurrency, String pTable,
			String pPublisher, String pRecordName) {
		// These defaults equal MonitoringRecord's own short constructor: UNORDERED matching, a 0
		// ms timeout and no stop expectation.
		return create(pCurrency, pTable,pPublisher, pRecordName, MonitoringType.UNORDERED, 0L, null);
	}
}
