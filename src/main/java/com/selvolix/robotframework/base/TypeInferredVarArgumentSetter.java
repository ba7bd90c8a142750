/*
 * Appends untyped arguments to a function call, giving each one the first type that parses it:
 * integer, then double, then string. The shared parser list is filled once during static
 * initialization and is tried in that order for every argument.
 */
package com.selvolix.robotframework.base;

import com.selvolix.jmix.subscribe.function.IFunctionCall;
import com.selvolix.robotframework.parser.DoubleTypeParser2;
import com.selvolix.robotframework.parser.ITypeParser2;
import com.selvolix.robotframework.parser.IntegerTypeParser2;
import com.selvolix.robotframework.parser.ParsingResult;
import com.selvolix.robotframework.parser.StringTypeParser2;

import java.util.ArrayList;
import java.util.List;

public final class TypeInferredVarArgumentSetter implements IVarArgumentSetter {

    /**
     * Filled by the second static block, which runs after the parser fields below are initialized,
     * because static initializers run in textual order.
     */
    private static final List<ITypeParser2> PARSERS;
    static {
        PARSERS = new ArrayList<ITypeParser2>();    
    }

    private static ITypeParser2<Integer> INTEGER_PARSER = new IntegerTypeParser2();
    private static ITypeParser2<Double> DOUBLE_PARSER = new DoubleTypeParser2();
    private static ITypeParser2<String> STRING_PARSER = new StringTypeParser2();
    
    static {
        /*
         * Ordered list: the input is parsed as an integer if possible, otherwise as a double,
         * otherwise as a string
         */
        PARSERS.add(INTEGER_PARSER);
        PARSERS.add(DOUBLE_PARSER);
        PARSERS.add(STRING_PARSER);
    }
    
    @Override
    public void setVarArgs(IFunctionCall functionCall, Object[] varargs) {
        Object vararg;
        for (int i = 0; i < varargs.length; i++) {

            vararg = varargs[i];
            for (ITypeParser2 parser : PARSERS) {
                ParsingResult result = parser.apply(vararg);
                // The first valid result supplies the value and ends the search; if no parser is
                // valid, the argument is not appended and later arguments take earlier positions.
                if (result.isValid()) {
                    functionCall.getAnonymousSetter().appendVarParameter(result.getValue());
                    break;
                }
            }
        }
    }
}
