/*
 * Fills an Mkv function call's parameters from keyword input given as alternating name/value
 * pairs. Each argument the function declares is looked up by its exact name. An argument named
 * QueueName, matched case-insensitively, gets the supplied value or a random six-letter name.
 * Every other argument is required and is converted by the parser chosen from its field type code.
 * Varargs, when present, are handed on to the separate vararg setter.
 */
package com.selvolix.robotframework.base;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.subscribe.function.IFunctionCall;
import com.selvolix.mkv.enums.MkvFieldType;
import com.selvolix.mkv_wrappers.IMkvFunction;
import com.selvolix.robotframework.parser.DoubleTypeParser2;
import com.selvolix.robotframework.parser.ITypeParser2;
import com.selvolix.robotframework.parser.IntegerTypeParser2;
import com.selvolix.robotframework.parser.StringTypeParser2;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.RandomStringUtils;

/**
 * Used to set the argument names and values.
 *
 * Values are taken from user defined data, specifically by looking for named
 * parameters and their corresponding values. Parameters names are expected to
 * match exactly arguments names. Values are transformed using the appropriate
 * {@link ITypeParser2} instance, as defined in {@link #TYPE_TO_PARSER_MAP}.
 *
 * @see DoubleTypeParser2
 * @see IntegerTypeParser2
 * @see StringTypeParser2
 */
public class ArgumentSetter implements IArgumentSetter {
    /**
     * Keys are MkvFieldType int codes: 0 string, 1 double, and 2, 3 and 4 all integer. A code
     * outside these has no parser entry, so get returns null.
     */
    private static final Map<Integer, ITypeParser2<?>> TYPE_TO_PARSER_MAP = new HashMap<>();
    private static final String LOGGER_KEY = "ArgumentSetter";
    private final ILogger logger;
    private final IVarArgumentSetter varArgumentSetter;
    static {
        TYPE_TO_PARSER_MAP.put(2, new IntegerTypeParser2());
        TYPE_TO_PARSER_MAP.put(1, new DoubleTypeParser2());
        TYPE_TO_PARSER_MAP.put(3, new IntegerTypeParser2());
        TYPE_TO_PARSER_MAP.put(4, new IntegerTypeParser2());
        TYPE_TO_PARSER_MAP.put(0, new StringTypeParser2());
    }

    public ArgumentSetter(final IVarArgumentSetter pVarArgumentSetter) {
        this(new MkvLibraryLogFactory().createLogger(), pVarArgumentSetter);
    }

    public ArgumentSetter(final ILogger logger, final IVarArgumentSetter pVarArgumentSetter) {
        this.logger = logger;
        this.varArgumentSetter = pVarArgumentSetter;
    }

    @Override
    public void setArguments(final IMkvFunction function, final IFunctionCall call, final Object[] params, final Object[] varargs) {
        final Map<String, Object> argValues = new HashMap<>();
        // Reads names at even indexes and values at odd ones. For example, {"Qty", "10", "Price",
        // "1.5"} maps Qty to "10" and Price to "1.5" as raw values. An odd length makes params[i +
        // 1] go out of bounds. A repeated name keeps its last value.
        for (int i = 0; i < params.length; i = i + 2) {
            final Object paramName = params[i];
            final Object paramValue = params[i + 1];
            argValues.put(paramName.toString(), paramValue);
        }
        for (int i = 0; i < function.getArgNum(); i++) {
            final String arg = function.getArgName(i);
            logger.high().key(LOGGER_KEY).action("Set")
                .token("Function", function.getName())
                .token("Argument", arg).end();
			// The match ignores case, but the value is looked up under the function's own spelling
			// and is always set under the literal "QueueName".
			if (arg.equalsIgnoreCase("QueueName")) {
				setQueueIdParam(argValues, call, arg);
			} else {
				setMandatoryParams(argValues, call, arg, function.getArgType(i));
			}
        }
        // Only null skips the vararg setter; an empty array is still passed on.
        if (varargs != null) {
            varArgumentSetter.setVarArgs(call, varargs);
        }
    }

    private void setQueueIdParam(final Map<String, Object> argValues, final IFunctionCall call, final String functionArgName) {
        final Object userArgValue = argValues.get(functionArgName);
        String mq_id = null;
        if (userArgValue == null) {
            // Generated afresh on each call, so every call without a user value gets its own queue
            // name.
            mq_id = RandomStringUtils.randomAlphabetic(6);
            logger.high().key(LOGGER_KEY).action("Generated Queue").token("Name", mq_id).end();
        } else {
            mq_id = userArgValue.toString();
        }
        call.setParameter("QueueName", mq_id);
    }

    private void setMandatoryParams(final Map<String, Object> argValues, final IFunctionCall call, final String functionArgName, final MkvFieldType functionArgType) {
        final Object userArgValue = argValues.get(functionArgName);
        // A missing name and an explicit null value both end here, since map.get returns null for
        // either. AssertionError is an Error, so catch blocks for Exception do not stop it.
        if (userArgValue == null) {
            throw new AssertionError("No value defined for required arg [" + functionArgName + "]");
        }
        logger.high().key(LOGGER_KEY).action("Set").token("Function Arg Name", functionArgName).token("User Arg Value", userArgValue.toString()).end();
        // The parser's result is unwrapped with getValue, so the call receives the converted Java
        // value, not the user's raw input.
        call.setParameter(functionArgName, TYPE_TO_PARSER_MAP.get(functionArgType.intValue()).apply(userArgValue).getValue());
    }

}
