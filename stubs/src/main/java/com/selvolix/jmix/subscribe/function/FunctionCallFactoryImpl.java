/* Stand-in for the jmix function call API (not the maker's code): creates calls of a published function of the running engine. */
package com.selvolix.jmix.subscribe.function;

import com.selvolix.mkv_wrappers.IMkvFunction;

public class FunctionCallFactoryImpl implements IFunctionCallFactory {
    @Override
    public IFunctionCall create(IMkvFunction function) {
        return new FunctionCall(function.getName());
    }
}
