/*
 * Creates Function objects that share one argument setter. The no-argument constructor uses an
 * ArgumentSetter wrapping a TypeInferredVarArgumentSetter.
 */
package com.selvolix.robotframework.base;

import com.selvolix.robotframework.keywords2.Function;

public class FunctionFactory implements IFunctionFactory {

    private final IArgumentSetter argumentSetter;

    public FunctionFactory() {
        this(new ArgumentSetter(new TypeInferredVarArgumentSetter()));
    }

    public FunctionFactory(IArgumentSetter pArgumentSetter) {
        this.argumentSetter = pArgumentSetter;
    }

    @Override
    public Function create(String source, String name, String separator, Object... args) {
        return new Function(source, name, separator, this.argumentSetter, args);
    }

}
