package com.selvolix.robotframework.base;

public interface IMkvRecordFactory {
    public abstract IMkvRecord create(String source, String tableName, String currency, String name);
}
