/* Stand-in for the jmix function call API (not the maker's code): appends the unnamed (var) arguments of a call. */
package com.selvolix.jmix.subscribe.function;

public interface IAnonymousSetter {
    void appendVarParameter(Object value);
}
