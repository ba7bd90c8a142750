/*
 * Creates SynchronousFunction instances that share the timeout given at construction, so callers
 * supply only the function call and the event bus.
 */
package com.selvolix.robotframework.base;

import com.google.common.eventbus.EventBus;
import com.selvolix.jmix.subscribe.function.IFunctionCall;

public class SynchronousFunctionFactory implements ISynchronousFunctionFactory {
    private final Integer timeout;

    public SynchronousFunctionFactory(Integer pTimeout) {
        this.timeout = pTimeout;
    }
    
    @Override
    public ISynchronousFunction create(IFunctionCall functionCall, EventBus eventBus) {
        // The Integer is unboxed to int here, so a null timeout throws NullPointerException.
        return new SynchronousFunction(functionCall, timeout, eventBus);
    }
}
