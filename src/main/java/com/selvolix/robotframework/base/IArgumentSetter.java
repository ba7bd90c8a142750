/*
 * Copies fixed and variable arguments onto a function call for the given function.
 */
package com.selvolix.robotframework.base;

import com.selvolix.jmix.subscribe.function.IFunctionCall;
import com.selvolix.mkv_wrappers.IMkvFunction;

public interface IArgumentSetter {

    void setArguments(final IMkvFunction function, final IFunctionCall functionCall, Object[] args, Object[] varargs);

}
