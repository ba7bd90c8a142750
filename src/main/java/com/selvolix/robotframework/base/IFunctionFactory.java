/*
 * Creates a Function from source, name, separator and call arguments.
 */
package com.selvolix.robotframework.base;

import com.selvolix.robotframework.keywords2.Function;

public interface IFunctionFactory {

    Function create(String source, String name, String separator, Object... args);

}
