/* Stand-in for the jmix function call API (not the maker's code): creates calls of a published function. */
package com.selvolix.jmix.subscribe.function;

import com.selvolix.mkv_wrappers.IMkvFunction;

public interface IFunctionCallFactory {
    IFunctionCall create(IMkvFunction function);
}
