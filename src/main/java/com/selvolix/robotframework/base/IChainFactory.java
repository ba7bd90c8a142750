/*
 * Creates an IChain from source, table, currency and chain name.
 */
package com.selvolix.robotframework.base;

public interface IChainFactory {
    public abstract IChain create(String source, String tableName, String currency, String chainName);
}
