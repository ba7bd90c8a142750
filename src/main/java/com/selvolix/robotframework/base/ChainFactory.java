/*
 * Builds a default-wired Chain, reordering source, table, currency and name into currency, table,
 * source, name.
 */
package com.selvolix.robotframework.base;

public final class ChainFactory implements IChainFactory {
    @Override
    public final IChain create(final String source, final String tableName, final String currency, final String chainName) {
        return new Chain(currency, tableName, source, chainName);
    }
}
