/* Stand-in for the jmix function call API (not the maker's code): a call of a function of the running engine. */
package com.selvolix.jmix.subscribe.function;

import com.selvolix.mkv.MkvDaemon;
import com.selvolix.mkv.exceptions.MkvException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class FunctionCall implements IFunctionCall {
    private final String function;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final List<Object> varArgs = new ArrayList<>();
    private final List<IFunctionCallResultListener> listeners = new CopyOnWriteArrayList<>();

    FunctionCall(String function) {
        this.function = function;
    }

    @Override
    public synchronized void setParameter(String name, Object value) {
        params.put(name, value);
    }

    @Override
    public IAnonymousSetter getAnonymousSetter() {
        return value -> {
            synchronized (this) {
                varArgs.add(value);
            }
        };
    }

    @Override
    public void addListener(IFunctionCallResultListener listener) {
        listeners.add(listener);
    }

    @Override
    public void call() throws MkvException {
        MkvDaemon daemon;
        try {
            daemon = MkvDaemon.current();
        } catch (IllegalStateException e) {
            throw new MkvException(e.getMessage());
        }
        Map<String, Object> args;
        List<Object> vars;
        synchronized (this) {
            args = new LinkedHashMap<>(params);
            vars = new ArrayList<>(varArgs);
        }
        daemon.callFunction(function, args, vars, new MkvDaemon.FunctionCallback() {
            @Override
            public void onReply(MkvDaemon.FunctionReply reply) {
                IFunctionCallResult result = new FunctionCallResult(function, reply.code, reply.message, reply.results, false);
                for (IFunctionCallResultListener l : listeners) {
                    MkvDaemon.safely("function result listener", () -> l.onResult(result));
                }
            }

            @Override
            public void onFailure(String reason) {
                IFunctionCallResult result = new FunctionCallResult(function, -1, reason, Map.of(), true);
                for (IFunctionCallResultListener l : listeners) {
                    MkvDaemon.safely("function result listener", () -> l.onError(result));
                }
            }
        });
    }

    @Override
    public String toString() {
        return "FunctionCall{" + function + ", Args=" + params + ", VarArgs=" + varArgs + "}";
    }
}
