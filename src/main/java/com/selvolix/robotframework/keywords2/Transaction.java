package com.selvolix.robotframework.keywords2;

import com.google.common.eventbus.EventBus;
import com.selvolix.robotframework.base.BaseTransaction;
import com.selvolix.robotframework.base.IArgumentSetter;

/**
 * A transaction on a record, as created by the TransactionFactory.
 */
public class Transaction extends BaseTransaction {

	public Transaction(String source, String tableName, String currency, String recordName, IArgumentSetter argumentSetter) {
		// Each transaction is built with its own new EventBus, never one shared with another
		// transaction.
		super(new EventBus(), argumentSetter);
		this.source = source;
		this.name = recordName;
	}
}
