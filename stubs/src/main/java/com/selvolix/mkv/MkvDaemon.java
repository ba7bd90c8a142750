/* Stand-in for the MKV platform (not the maker's code): the engine's internals behind the API stand-ins:
   its single dispatcher thread, the daemon's registry (components, published types, records, chains,
   functions, message queues) and the hooks that the jmix stand-in and the MkvPeer library use.
   Every state change and every callback runs on the dispatcher thread, in the order things happened. */
package com.selvolix.mkv;

import com.selvolix.mkv.enums.MkvFieldType;
import com.selvolix.mkv.enums.MkvPlatformEvent;
import com.selvolix.mkv.enums.MkvRegistrationStatus;
import com.selvolix.mkv.events.MkvPlatformListener;
import com.selvolix.mkv.events.MkvPublishListener;
import com.selvolix.mkv.events.MkvTransactionCallEvent;
import com.selvolix.mkv.events.MkvTransactionCallListener;
import com.selvolix.mkv.exceptions.MkvException;
import com.selvolix.mkv.helper.MkvSupplyBuilder;
import com.selvolix.mkv.qos.MkvQoS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class MkvDaemon {
    /** What a subscription watches. */
    public enum Kind { RECORD, CHAIN, QUEUE }

    /** What happened to a record. */
    public enum Change { ADD, UPDATE, DELETE }

    /** Receiver of a subscription's events, called on the dispatcher thread. */
    public interface Watcher {
        void begin();

        void onRecord(Change change, MkvRecord record, MkvSupply image);

        void end();

        void userAction(int code, String message);

        void error(String message);
    }

    /** A publisher's answer to a function call: arguments by declared name, converted to their types. */
    public interface FunctionHandler {
        FunctionReply handle(Map<String, Object> args, List<Object> varArgs);
    }

    public static final class FunctionReply {
        public final int code;
        public final String message;
        public final Map<String, String> results;

        public FunctionReply(int code, String message, Map<String, String> results) {
            this.code = code;
            this.message = message;
            this.results = Collections.unmodifiableMap(new LinkedHashMap<>(results));
        }
    }

    /** Receiver of a function call's outcome, called on the dispatcher thread. */
    public interface FunctionCallback {
        void onReply(FunctionReply reply);

        void onFailure(String reason);
    }

    private static final long WAIT_SECONDS = 30;
    private static final Runnable STOP = () -> { };

    final String component;
    private final Thread thread;
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Object lock = new Object();
    private boolean stopped;

    private final List<MkvPlatformListener> platformListeners;
    final CopyOnWriteArrayList<MkvPublishListener> publishListeners = new CopyOnWriteArrayList<>();
    volatile MkvRegistrationStatus status = MkvRegistrationStatus.NOT_REGISTERED;

    // read from any thread
    final Map<String, MkvRecord> records = new ConcurrentHashMap<>();
    final Map<String, MkvFunction> functions = new ConcurrentHashMap<>();
    final Set<String> peerSources = ConcurrentHashMap.newKeySet();
    final Map<String, String> onBehalf = new ConcurrentHashMap<>();
    final Set<String> connected = ConcurrentHashMap.newKeySet();
    // dispatcher thread only
    private final Map<String, MkvType> types = new HashMap<>();
    private final Map<String, MkvChain> chains = new LinkedHashMap<>();
    private final Map<String, Map<String, MkvRecord>> queues = new HashMap<>();
    private final Map<Kind, Map<String, List<Watcher>>> watchers = new EnumMap<>(Kind.class);

    MkvDaemon(String component, MkvQoS qos) {
        this.component = component;
        this.platformListeners = List.of(qos.getPlatformListeners());
        this.publishListeners.addAll(Arrays.asList(qos.getPublishListeners()));
        for (Kind kind : Kind.values()) {
            watchers.put(kind, new HashMap<>());
        }
        this.thread = new Thread(this::loop, "MKV-" + component + "-dispatcher");
        this.thread.setDaemon(true);
    }

    /** The daemon of the running engine. */
    public static MkvDaemon current() {
        Mkv mkv = Mkv.getInstance();
        if (mkv == null) {
            throw new IllegalStateException("MKV engine not started");
        }
        return mkv.daemon;
    }

    // ---- dispatcher ----

    private void loop() {
        while (true) {
            Runnable task;
            try {
                task = tasks.take();
            } catch (InterruptedException e) {
                return;
            }
            if (task == STOP) {
                return;
            }
            task.run();
        }
    }

    private void enqueue(Runnable task) {
        synchronized (lock) {
            if (stopped) {
                throw new IllegalStateException("MKV engine of component {" + component + "} stopped");
            }
            tasks.add(task);
        }
    }

    /** Runs on the dispatcher thread (inline when already on it) and waits for the outcome. */
    public <T> T call(Callable<T> body) {
        if (Thread.currentThread() == thread) {
            try {
                return body.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        FutureTask<T> task = new FutureTask<>(body);
        enqueue(task);
        try {
            return task.get(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause.getMessage(), cause);
        } catch (CancellationException e) {
            throw new IllegalStateException("MKV engine of component {" + component + "} stopped");
        } catch (TimeoutException e) {
            throw new IllegalStateException("MKV dispatcher did not complete the request within " + WAIT_SECONDS + " s");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for the MKV dispatcher");
        }
    }

    public void exec(Runnable body) {
        call(() -> {
            body.run();
            return null;
        });
    }

    /** Queues work for the dispatcher thread; dropped once the engine is stopped. */
    void post(Runnable body) {
        try {
            enqueue(() -> safely("MKV task", body));
        } catch (IllegalStateException e) {
            System.out.println("[MKV] " + e.getMessage() + ": request dropped");
        }
    }

    /** Runs a callback, printing what it throws so that one bad listener cannot stop the dispatcher. */
    public static void safely(String what, Runnable callback) {
        try {
            callback.run();
        } catch (Throwable t) {
            System.out.println("[MKV] " + what + " threw " + t);
            t.printStackTrace(System.out);
        }
    }

    void begin() {
        thread.start();
        exec(() -> platformListeners.forEach(l -> safely("onMain(START)", () -> l.onMain(MkvPlatformEvent.START))));
        post(this::register);
    }

    private void register() {
        String key = Mkv.presentedKey();
        if (key != null) {
            status = MkvRegistrationStatus.LICENSE_REFUSED;
            System.out.println("[MKV] License server: the license key presented by component {" + component
                    + "} was refused (no valid license key exists); the component is not registered");
            return;
        }
        status = MkvRegistrationStatus.OK;
        System.out.println("[MKV] Component {" + component + "} registered (no license key presented)");
        platformListeners.forEach(l -> safely("onMain(REGISTERED_IDLE)", () -> l.onMain(MkvPlatformEvent.REGISTERED_IDLE)));
    }

    void shutdown() {
        List<Runnable> pending = new ArrayList<>();
        synchronized (lock) {
            if (stopped) {
                return;
            }
            stopped = true;
            tasks.drainTo(pending);
            tasks.add(STOP);
        }
        pending.stream().filter(t -> t instanceof FutureTask).forEach(t -> ((FutureTask<?>) t).cancel(false));
        status = MkvRegistrationStatus.NOT_REGISTERED;
        if (Thread.currentThread() != thread) {
            try {
                thread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        System.out.println("[MKV] Engine of component {" + component + "} stopped");
    }

    // ---- platform notifications (dispatcher thread) ----

    boolean known(String name) {
        return name.equals(component) || peerSources.contains(name) || onBehalf.containsKey(name);
    }

    void notifyConnect(String name, boolean up) {
        platformListeners.forEach(l -> safely("onConnect", () -> l.onConnect(name, up)));
    }

    void notifyComponent(String name, boolean registered) {
        MkvComponent c = new MkvComponent(name);
        platformListeners.forEach(l -> safely("onComponent", () -> l.onComponent(c, registered)));
    }

    private void notifyPublish(MkvObject object, boolean published) {
        publishListeners.forEach(l -> safely("onPublish", () -> l.onPublish(object, published, false)));
    }

    private void knowSource(String source) {
        if (!source.equals(component) && peerSources.add(source)) {
            notifyComponent(source, true);
        }
    }

    private void notifyIdle(String source) {
        publishListeners.forEach(l -> safely("onPublishIdle", () -> l.onPublishIdle(source, true)));
    }

    private void deliver(Kind kind, String name, Change change, MkvRecord rec) {
        List<Watcher> list = watchers.get(kind).get(name);
        if (list != null) {
            MkvSupply image = rec.image;
            new ArrayList<>(list).forEach(w -> safely("subscription", () -> w.onRecord(change, rec, image)));
        }
    }

    private void notifyRecord(MkvRecord rec, Change change) {
        if (rec.queue != null) {
            deliver(Kind.QUEUE, rec.queue, change, rec);
            return;
        }
        deliver(Kind.RECORD, rec.getName(), change, rec);
        for (MkvChain chain : new ArrayList<>(chains.values())) {
            if (chain.records.contains(rec.getName())) {
                deliver(Kind.CHAIN, chain.getName(), change, rec);
            }
        }
    }

    // ---- subscriptions ----

    /** Registers the watcher (once) and gives it a download: begin, an add per current record, end. */
    public void watch(Kind kind, String name, Watcher w) {
        exec(() -> {
            if (status != MkvRegistrationStatus.OK) {
                safely("subscription", () -> w.error("Component {" + component + "} not registered: cannot subscribe to {" + name + "}"));
                return;
            }
            List<Watcher> list = watchers.get(kind).computeIfAbsent(name, k -> new ArrayList<>());
            if (!list.contains(w)) {
                list.add(w);
            }
            safely("subscription", w::begin);
            for (MkvRecord rec : content(kind, name)) {
                MkvSupply image = rec.image;
                safely("subscription", () -> w.onRecord(Change.ADD, rec, image));
            }
            safely("subscription", w::end);
        });
    }

    public void unwatch(Kind kind, String name, Watcher w) {
        exec(() -> {
            List<Watcher> list = watchers.get(kind).get(name);
            if (list != null && list.remove(w) && list.isEmpty()) {
                watchers.get(kind).remove(name);
            }
        });
    }

    private Collection<MkvRecord> content(Kind kind, String name) {
        List<MkvRecord> out = new ArrayList<>();
        if (kind == Kind.QUEUE) {
            out.addAll(queue(name).values());
        } else if (kind == Kind.RECORD) {
            if (records.get(name) != null) {
                out.add(records.get(name));
            }
        } else if (chains.get(name) != null) {
            chains.get(name).records.stream().map(records::get).filter(r -> r != null).forEach(out::add);
        }
        return out;
    }

    private Map<String, MkvRecord> queue(String name) {
        return queues.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    // ---- calls from subscribers ----

    /** Delivers a call to the publisher of the function; the outcome goes to the callback. */
    public void callFunction(String name, Map<String, Object> params, List<Object> varArgs, FunctionCallback callback) {
        post(() -> {
            String failure = null;
            FunctionReply reply = null;
            MkvFunction f = functions.get(name);
            Map<String, Object> given = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            given.putAll(params);
            Map<String, Object> args = new LinkedHashMap<>();
            try {
                if (status != MkvRegistrationStatus.OK) {
                    throw new MkvException("Component {" + component + "} not registered: cannot call {" + name + "}");
                }
                if (f == null) {
                    throw new MkvException("Function {" + name + "} not published");
                }
                for (int i = 0; i < f.getArgNum(); i++) {
                    String arg = f.getArgName(i);
                    if (!given.containsKey(arg)) {
                        throw new MkvException("Argument {" + arg + "} of function {" + name + "} not set");
                    }
                    args.put(arg, MkvSupply.convert(f.getArgType(i), arg, given.remove(arg)));
                }
                if (!given.isEmpty()) {
                    throw new MkvException("Function {" + name + "} has no argument " + given.keySet());
                }
                reply = f.handler.handle(args, new ArrayList<>(varArgs));
            } catch (MkvException e) {
                failure = e.getMessage();
            } catch (RuntimeException e) {
                failure = "Function {" + name + "}: the publisher failed to answer: " + e;
            }
            String why = failure;
            FunctionReply answer = reply;
            safely("function call listener", () -> {
                if (why != null) {
                    callback.onFailure(why);
                } else {
                    callback.onReply(answer);
                }
            });
        });
    }

    /** The record takes the supplied fields (its subscribers see the update), then the listener gets the result. */
    public void transaction(MkvRecord rec, MkvSupply supply, MkvTransactionCallListener listener) {
        post(() -> {
            byte code = 0;
            String message = "OK";
            boolean live = rec.daemon == this && (rec.queue == null
                    ? records.get(rec.getName()) == rec : queue(rec.queue).get(rec.getName()) == rec);
            if (status != MkvRegistrationStatus.OK || !live) {
                code = 1;
                message = "Record {" + rec.getName() + "} not published";
            } else {
                try {
                    rec.image = rec.image.with(supply);
                    notifyRecord(rec, Change.UPDATE);
                } catch (MkvException e) {
                    code = 2;
                    message = e.getMessage();
                }
            }
            byte c = code;
            String m = message;
            if (listener != null) {
                safely("transaction listener", () -> listener.onResult(new MkvTransactionCallEvent(rec.getName(), supply), c, m));
            }
        });
    }

    // ---- the peer's publications ----

    private void requireRegistered() {
        if (status != MkvRegistrationStatus.OK) {
            throw new IllegalStateException("Component {" + component + "} not registered with the daemon (" + status + ")");
        }
    }

    private static String sourceOf(String fullName) {
        String[] parts = fullName.split("\\.", 4);
        if (parts.length != 4 || Arrays.stream(parts).anyMatch(String::isEmpty)) {
            throw new IllegalArgumentException("Name {" + fullName + "} is not CURRENCY.TABLE.SOURCE.NAME");
        }
        return parts[2];
    }

    /** The source of a function SOURCE<separator>NAME: what comes before the first character that is not a letter or digit. */
    private static String functionSource(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isLetterOrDigit(name.charAt(i))) {
                return i == 0 ? name : name.substring(0, i);
            }
        }
        return name;
    }

    private MkvType type(String typeName) {
        MkvType type = types.get(typeName);
        if (type == null) {
            throw new IllegalArgumentException("Type {" + typeName + "} not published");
        }
        return type;
    }

    private static MkvSupply build(MkvType type, Map<String, String> values) {
        MkvSupplyBuilder builder = new MkvSupplyBuilder(type);
        try {
            for (Map.Entry<String, String> e : values.entrySet()) {
                builder.setField(e.getKey(), e.getValue());
            }
        } catch (MkvException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return builder.getSupply();
    }

    private static MkvSupply merge(MkvRecord rec, Map<String, String> values) {
        try {
            return rec.image.with(build(rec.getMkvType(), values));
        } catch (MkvException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public void publishType(String name, String[] fields, MkvFieldType[] fieldTypes) {
        MkvType type = new MkvType(name, fields, fieldTypes);
        exec(() -> {
            requireRegistered();
            MkvType old = types.get(name);
            if (old != null && !old.sameAs(type)) {
                throw new IllegalArgumentException("Type {" + name + "} already published as " + old);
            }
            types.put(name, type);
        });
    }

    public void publishRecord(String fullName, String typeName, Map<String, String> values) {
        exec(() -> {
            requireRegistered();
            String source = sourceOf(fullName);
            if (records.containsKey(fullName) || chains.containsKey(fullName)) {
                throw new IllegalArgumentException("{" + fullName + "} already published");
            }
            MkvRecord rec = new MkvRecord(this, fullName, type(typeName), null);
            rec.image = build(rec.getMkvType(), values);
            knowSource(source);
            records.put(fullName, rec);
            notifyPublish(rec, true);
            notifyRecord(rec, Change.ADD);
            notifyIdle(source);
        });
    }

    public void supplyRecord(String fullName, Map<String, String> values) {
        exec(() -> {
            requireRegistered();
            MkvRecord rec = records.get(fullName);
            if (rec == null) {
                throw new IllegalArgumentException("Record {" + fullName + "} not published");
            }
            rec.image = merge(rec, values);
            notifyRecord(rec, Change.UPDATE);
        });
    }

    public void unpublishRecord(String fullName) {
        exec(() -> {
            requireRegistered();
            MkvRecord rec = records.remove(fullName);
            if (rec == null) {
                throw new IllegalArgumentException("Record {" + fullName + "} not published");
            }
            notifyPublish(rec, false);
            notifyRecord(rec, Change.DELETE);
        });
    }

    public void publishChain(String fullName, List<String> recordNames) {
        exec(() -> {
            requireRegistered();
            String source = sourceOf(fullName);
            if (records.containsKey(fullName) || chains.containsKey(fullName)) {
                throw new IllegalArgumentException("{" + fullName + "} already published");
            }
            MkvChain chain = new MkvChain(fullName);
            chain.records.addAll(recordNames);
            knowSource(source);
            chains.put(fullName, chain);
            notifyPublish(chain, true);
            for (MkvRecord rec : content(Kind.CHAIN, fullName)) {
                deliver(Kind.CHAIN, fullName, Change.ADD, rec);
            }
            notifyIdle(source);
        });
    }

    public void addRecordToChain(String chainName, String recordName) {
        exec(() -> {
            requireRegistered();
            MkvChain chain = chains.get(chainName);
            if (chain == null) {
                throw new IllegalArgumentException("Chain {" + chainName + "} not published");
            }
            if (!chain.records.add(recordName)) {
                throw new IllegalArgumentException("Record {" + recordName + "} already in chain {" + chainName + "}");
            }
            MkvRecord rec = records.get(recordName);
            if (rec != null) {
                deliver(Kind.CHAIN, chainName, Change.ADD, rec);
            }
        });
    }

    public void publishFunction(String name, String[] argNames, MkvFieldType[] argTypes, FunctionHandler handler) {
        exec(() -> {
            requireRegistered();
            if (functions.containsKey(name)) {
                throw new IllegalArgumentException("Function {" + name + "} already published");
            }
            MkvFunction f = new MkvFunction(name, argNames, argTypes, handler);
            String source = functionSource(name);
            knowSource(source);
            functions.put(name, f);
            notifyPublish(f, true);
            notifyIdle(source);
        });
    }

    public void unpublishFunction(String name) {
        exec(() -> {
            requireRegistered();
            MkvFunction f = functions.remove(name);
            if (f == null) {
                throw new IllegalArgumentException("Function {" + name + "} not published");
            }
            notifyPublish(f, false);
        });
    }

    public void queueAdd(String queueName, String id, String typeName, Map<String, String> values) {
        exec(() -> {
            requireRegistered();
            Map<String, MkvRecord> q = queue(queueName);
            if (q.containsKey(id)) {
                throw new IllegalArgumentException("Record {" + id + "} already in queue {" + queueName + "}");
            }
            MkvRecord rec = new MkvRecord(this, id, type(typeName), queueName);
            rec.image = build(rec.getMkvType(), values);
            q.put(id, rec);
            notifyRecord(rec, Change.ADD);
        });
    }

    public void queueUpdate(String queueName, String id, Map<String, String> values) {
        exec(() -> {
            requireRegistered();
            MkvRecord rec = queue(queueName).get(id);
            if (rec == null) {
                throw new IllegalArgumentException("Record {" + id + "} not in queue {" + queueName + "}");
            }
            rec.image = merge(rec, values);
            notifyRecord(rec, Change.UPDATE);
        });
    }

    public void queueDelete(String queueName, String id) {
        exec(() -> {
            requireRegistered();
            MkvRecord rec = queue(queueName).remove(id);
            if (rec == null) {
                throw new IllegalArgumentException("Record {" + id + "} not in queue {" + queueName + "}");
            }
            notifyRecord(rec, Change.DELETE);
        });
    }

    public void queueUserAction(String queueName, int code, String message) {
        exec(() -> {
            requireRegistered();
            queue(queueName);
            List<Watcher> list = watchers.get(Kind.QUEUE).get(queueName);
            if (list != null) {
                new ArrayList<>(list).forEach(w -> safely("subscription", () -> w.userAction(code, message)));
            }
        });
    }
}
