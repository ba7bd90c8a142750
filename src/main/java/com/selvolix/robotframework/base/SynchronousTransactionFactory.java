/*
 * Creates SynchronousTransaction objects for a given record and event bus, all sharing the timeout
 * given at construction; a null timeout fails when unboxed.
 */
package com.selvolix.robotframework.base;

import com.google.common.eventbus.EventBus;
import com.selvolix.mkv_wrappers.IMkvRecord;

public class SynchronousTransactionFactory implements
		ISynchronousTransactionFactory {

	private final Integer timeout;

	public SynchronousTransactionFactory(Integer pTimeout) {
		this.timeout = pTimeout;
	}

	@Override
	public ISynchronousTransaction create(IMkvRecord iRec, EventBus eventBus) {
		return new SynchronousTransaction(iRec, timeout, eventBus);
	}

}
