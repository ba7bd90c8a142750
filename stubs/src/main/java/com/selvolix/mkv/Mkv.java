/* Stand-in for the MKV platform API (not the maker's code): the one MKV engine of the JVM.
   start() sets the instance, delivers onMain(START) and waits for the listeners, then the daemon decides the
   registration: a component that presented a licence key (setComponentType) is always refused, as the
   licence server refuses every key; only a component that presents no key is registered (onMain code 5). */
package com.selvolix.mkv;

import com.selvolix.mkv.exceptions.MkvException;
import com.selvolix.mkv.properties.MkvProperties;
import com.selvolix.mkv.qos.MkvQoS;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Mkv {
    private static volatile Mkv instance;
    private static String componentType;

    final MkvDaemon daemon;
    private final MkvProperties properties;
    private final MkvPlatform platform;
    private final MkvLicenseManager licenseManager;
    private final MkvPublishManager publishManager;

    private Mkv(MkvQoS qos) throws MkvException {
        Map<String, String> args = new LinkedHashMap<>();
        String[] a = qos.getArgs();
        for (int i = 0; i < a.length; i += 2) {
            if (a[i] == null || a[i].length() < 2 || !a[i].startsWith("-")) {
                throw new MkvException("Bad start argument {" + a[i] + "}: -NAME value pairs expected");
            }
            args.put(a[i].substring(1).toUpperCase(Locale.ROOT), i + 1 < a.length && a[i + 1] != null ? a[i + 1] : "");
        }
        String component = args.get("COMPONENT");
        if (component == null || component.isEmpty()) {
            component = "JMKV_" + ProcessHandle.current().pid();
        }
        this.properties = new MkvProperties(args);
        this.daemon = new MkvDaemon(component, qos);
        this.platform = new MkvPlatform(daemon);
        this.licenseManager = new MkvLicenseManager(daemon);
        this.publishManager = new MkvPublishManager(daemon);
    }

    public static Mkv getInstance() {
        return instance;
    }

    public static void start(MkvQoS qos) throws MkvException {
        Mkv mkv;
        synchronized (Mkv.class) {
            if (instance != null) {
                throw new MkvException("MKV engine already started for component {" + instance.daemon.component + "}");
            }
            mkv = new Mkv(qos);
            instance = mkv;
        }
        mkv.daemon.begin();
    }

    /** Presents a licence key for this engine's component (null: none). */
    public static void setComponentType(String licenseKey) {
        synchronized (Mkv.class) {
            componentType = licenseKey;
        }
    }

    static synchronized String presentedKey() {
        return componentType;
    }

    public void stop() {
        synchronized (Mkv.class) {
            if (instance == this) {
                instance = null;
            }
            componentType = null;
        }
        daemon.shutdown();
    }

    public MkvPlatform getPlatform() {
        return platform;
    }

    public MkvLicenseManager getLicenseManager() {
        return licenseManager;
    }

    public MkvProperties getProperties() {
        return properties;
    }

    public MkvPublishManager getPublishManager() {
        return publishManager;
    }
}
