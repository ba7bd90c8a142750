/*
 * Builds Transaction objects for a source, table, currency and record name, giving each the same
 * argument setter.
 */
package com.selvolix.robotframework.base;

import com.selvolix.robotframework.keywords2.Transaction;

public class TransactionFactory implements ITransactionFactory {

    private final IArgumentSetter argumentSetter;
    public TransactionFactory() {
        // By default, the argument setter wraps a TypeInferredVarArgumentSetter.
        this(new ArgumentSetter(new TypeInferredVarArgumentSetter()));
    }
    
    public TransactionFactory(IArgumentSetter pArgumentSetter) {
        this.argumentSetter = pArgumentSetter;
    }
    
    @Override
    public Transaction create(String source, String tableName, String currency, String recordName) {
        return new Transaction(source,tableName,currency,recordName,argumentSetter);
    }

}
