/*
 * Creates a Transaction from source, table, currency and record name.
 */
package com.selvolix.robotframework.base;

import com.selvolix.robotframework.keywords2.Transaction;

public interface ITransactionFactory {

    Transaction create(String source, String tableName, String currency, String recordName);

}
