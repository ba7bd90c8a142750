/*
 * Adds MonitoringRecord creation to the record factory, optionally with a monitoring type, a
 * timeout in milliseconds and an expectation.
 */
package com.selvolix.robotframework.base;

import com.selvolix.robotframework.expectation.IExpectationBase;

public interface IMonitoringRecordFactory extends IMkvRecordFactory {
    MonitoringRecord create(String currency, String tableName, String source, String name, MonitoringType monitoringType, long monitoringTimeoutMs, IExpectationBase expectation);
    MonitoringRecord create(String currency, String tableName, String source, String name);
}
