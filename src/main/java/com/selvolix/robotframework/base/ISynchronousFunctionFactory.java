/*
 * Wraps a function call and an event bus into an ISynchronousFunction.
 */
package com.selvolix.robotframework.base;

import com.google.common.eventbus.EventBus;
import com.selvolix.jmix.subscribe.function.IFunctionCall;

public interface ISynchronousFunctionFactory {

    ISynchronousFunction create(IFunctionCall functionCall, EventBus bus);

}
