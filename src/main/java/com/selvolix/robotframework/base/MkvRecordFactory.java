/*
 * Creates a new MkvRecord on each call, passing currency, table, publisher and record name to its
 * four-argument constructor.
 */
package com.selvolix.robotframework.base;

/**
 * Factory to create Mkv based records
 */
public final class MkvRecordFactory implements IMkvRecordFactory {

	@Override
	public final IMkvRecord create(String pCurrency, String pTable,
			String pPublisher, String pRecordName) {
		return new MkvRecord(pCurrency, pTable, pPublisher, pRecordName);
	}

}
