/* Stand-in peer library (not the maker's code): keywords that start the stand-in MKV engine behind the licence
   check (for a component that presents no licence key) and play the other components of the platform:
   they publish types, records, chains and functions, and fill message queues, so that suites make their own input.
   Every keyword waits until the engine's dispatcher has done the change and delivered its events. */
package com.selvolix.robotframework.mkvpeer.keywords;

import com.selvolix.mkv.Mkv;
import com.selvolix.mkv.MkvComponent;
import com.selvolix.mkv.MkvDaemon;
import com.selvolix.mkv.enums.MkvFieldType;
import com.selvolix.mkv.enums.MkvPlatformEvent;
import com.selvolix.mkv.events.MkvPlatformListener;
import com.selvolix.mkv.qos.MkvQoS;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.robotframework.javalib.annotation.RobotKeyword;
import org.robotframework.javalib.annotation.RobotKeywords;

@RobotKeywords
public class MkvPeerKeywords {
    public static final String ROBOT_LIBRARY_SCOPE = "GLOBAL";
    private static final long REGISTRATION_WAIT_SECONDS = 10;

    /** Starts the engine for the component, presenting no licence key, and waits until the daemon registered it. */
    @RobotKeyword
    public void peerStart(String component) throws Exception {
        if (Mkv.getInstance() != null) {
            throw new IllegalStateException("An MKV engine is already started in this JVM");
        }
        CountDownLatch registered = new CountDownLatch(1);
        MkvQoS qos = new MkvQoS();
        qos.setArgs(new String[] {"-COMPONENT", component});
        qos.setPlatformListeners(new MkvPlatformListener[] {new MkvPlatformListener() {
            @Override
            public void onComponent(MkvComponent c, boolean up) {
            }

            @Override
            public void onConnect(String c, boolean up) {
            }

            @Override
            public void onMain(MkvPlatformEvent event) {
                if (event == MkvPlatformEvent.REGISTERED_IDLE) {
                    registered.countDown();
                }
            }
        }});
        Mkv.start(qos);
        if (!registered.await(REGISTRATION_WAIT_SECONDS, TimeUnit.SECONDS)) {
            Mkv mkv = Mkv.getInstance();
            String status = mkv == null ? "engine gone" : String.valueOf(mkv.getPlatform().getRegistrationStatus());
            if (mkv != null) {
                mkv.stop();
            }
            throw new IllegalStateException("Component {" + component + "} not registered by the daemon (" + status + ")");
        }
    }

    /** Publish Type  TypeName  Field:STR|REAL|INT|DATE|TIME ... */
    @RobotKeyword
    public void publishType(String typeName, String... fields) {
        Map<String, MkvFieldType> typed = typed(fields);
        daemon().publishType(typeName, typed.keySet().toArray(new String[0]), typed.values().toArray(new MkvFieldType[0]));
    }

    /** Publish Record  CURRENCY.TABLE.SOURCE.NAME  TypeName  Field=value ... */
    @RobotKeyword
    public void publishRecord(String fullName, String typeName, String... values) {
        daemon().publishRecord(fullName, typeName, values(values));
    }

    /** Supply Record  CURRENCY.TABLE.SOURCE.NAME  Field=value ... */
    @RobotKeyword
    public void supplyRecord(String fullName, String... values) {
        daemon().supplyRecord(fullName, values(values));
    }

    @RobotKeyword
    public void unpublishRecord(String fullName) {
        daemon().unpublishRecord(fullName);
    }

    /** Publish Chain  CURRENCY.TABLE.SOURCE.NAME  record full name ... */
    @RobotKeyword
    public void publishChain(String fullName, String... records) {
        daemon().publishChain(fullName, Arrays.asList(records));
    }

    @RobotKeyword
    public void addRecordToChain(String chainFullName, String recordFullName) {
        daemon().addRecordToChain(chainFullName, recordFullName);
    }

    /** Publish Function  SOURCE_NAME  Arg:TYPE ...: replies code 0, message OK, each argument under its name
        and the var args, joined with ",", under VarArgs. */
    @RobotKeyword
    public void publishFunction(String name, String... args) {
        publishFunctionWithReply(name, "0", "OK", args);
    }

    /** Publish Function With Reply  SOURCE_NAME  code  message  Arg:TYPE ...: as Publish Function, with that code and message. */
    @RobotKeyword
    public void publishFunctionWithReply(String name, String code, String message, String... args) {
        int replyCode = Integer.parseInt(code.trim());
        Map<String, MkvFieldType> typed = typed(args);
        daemon().publishFunction(name, typed.keySet().toArray(new String[0]), typed.values().toArray(new MkvFieldType[0]),
                (callArgs, varArgs) -> {
                    Map<String, String> results = new LinkedHashMap<>();
                    callArgs.forEach((arg, value) -> results.put(arg, String.valueOf(value)));
                    results.put("VarArgs", varArgs.stream().map(String::valueOf).collect(Collectors.joining(",")));
                    return new MkvDaemon.FunctionReply(replyCode, message, results);
                });
    }

    @RobotKeyword
    public void unpublishFunction(String name) {
        daemon().unpublishFunction(name);
    }

    /** Queue Add Record  queue  record id  TypeName  Field=value ... */
    @RobotKeyword
    public void queueAddRecord(String queue, String recordId, String typeName, String... values) {
        daemon().queueAdd(queue, recordId, typeName, values(values));
    }

    /** Queue Update Record  queue  record id  Field=value ... */
    @RobotKeyword
    public void queueUpdateRecord(String queue, String recordId, String... values) {
        daemon().queueUpdate(queue, recordId, values(values));
    }

    @RobotKeyword
    public void queueDeleteRecord(String queue, String recordId) {
        daemon().queueDelete(queue, recordId);
    }

    @RobotKeyword
    public void queueSendUserAction(String queue, String code, String message) {
        daemon().queueUserAction(queue, Integer.parseInt(code.trim()), message);
    }

    private static MkvDaemon daemon() {
        return MkvDaemon.current();
    }

    private static Map<String, String> values(String... pairs) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("Field=value expected, got {" + pair + "}");
            }
            out.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
        }
        return out;
    }

    private static Map<String, MkvFieldType> typed(String... specs) {
        Map<String, MkvFieldType> out = new LinkedHashMap<>();
        for (String spec : specs) {
            int colon = spec.lastIndexOf(':');
            MkvFieldType type = null;
            if (colon > 0) {
                String t = spec.substring(colon + 1).trim().toUpperCase(Locale.ROOT);
                type = Arrays.stream(MkvFieldType.values()).filter(v -> v.name().equals(t)).findFirst().orElse(null);
            }
            if (type == null) {
                throw new IllegalArgumentException("Name:STR|REAL|INT|DATE|TIME expected, got {" + spec + "}");
            }
            if (out.put(spec.substring(0, colon).trim(), type) != null) {
                throw new IllegalArgumentException("{" + spec.substring(0, colon).trim() + "} given twice");
            }
        }
        return out;
    }
}
