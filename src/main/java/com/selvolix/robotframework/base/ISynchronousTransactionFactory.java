/*
 * Creates a synchronous transaction bound to a record and an event bus.
 */
package com.selvolix.robotframework.base;

import com.google.common.eventbus.EventBus;

public interface ISynchronousTransactionFactory {

    ISynchronousTransaction create(com.selvolix.mkv_wrappers.IMkvRecord mkvCurrentRecord, EventBus bus);
    
}
