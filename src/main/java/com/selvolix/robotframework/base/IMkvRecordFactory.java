/*
 * Creates an IMkvRecord from currency, table, source and record name.
 */
package com.selvolix.robotframework.base;

public interface IMkvRecordFactory {
    public abstract IMkvRecord create(String currency, String tableName, String source, String name);
}
