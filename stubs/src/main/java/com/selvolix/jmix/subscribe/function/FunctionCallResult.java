/* Stand-in for the jmix function call API (not the maker's code): the outcome of a call. */
package com.selvolix.jmix.subscribe.function;

import java.util.Map;

final class FunctionCallResult implements IFunctionCallResult {
    private final String function;
    private final int code;
    private final String message;
    private final Map<String, String> results;
    private final boolean error;

    FunctionCallResult(String function, int code, String message, Map<String, String> results, boolean error) {
        this.function = function;
        this.code = code;
        this.message = message;
        this.results = results;
        this.error = error;
    }

    @Override
    public Integer getErrorCode() {
        return code;
    }

    @Override
    public String getErrorMessage() {
        return message;
    }

    @Override
    public boolean isError() {
        return error;
    }

    @Override
    public String getResultAsString(String name) {
        if (results.containsKey(name)) {
            return results.get(name);
        }
        return results.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(name))
                .map(Map.Entry::getValue).findFirst().orElse(null);
    }

    @Override
    public String toString() {
        return "{Function=" + function + (error ? ", Error=true" : "") + ", Code=" + code + ", Message=" + message
                + ", Results=" + results + "}";
    }
}
