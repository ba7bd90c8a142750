package com.selvolix.robotframework.base;

import com.selvolix.robotframework.keywords2.Transaction;

public interface ITransactionFactory {

    Transaction create(String source, final String transactionName, final String separator, final String jsonValues);

}
