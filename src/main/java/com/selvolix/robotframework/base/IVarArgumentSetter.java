/*
 * Sets a function call's variable arguments from an object array.
 */
package com.selvolix.robotframework.base;

import com.selvolix.jmix.subscribe.function.IFunctionCall;

public interface IVarArgumentSetter {

    public void setVarArgs(IFunctionCall functionCall, Object[] varArgs);
}
