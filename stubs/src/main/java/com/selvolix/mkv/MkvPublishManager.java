/* Stand-in for the MKV platform API (not the maker's code): the published objects seen by the engine and
   the listeners of their publication. */
package com.selvolix.mkv;

import com.selvolix.mkv.events.MkvPublishListener;

public class MkvPublishManager {
    private final MkvDaemon daemon;

    MkvPublishManager(MkvDaemon daemon) {
        this.daemon = daemon;
    }

    /** @return the published record of that full name, or null */
    public MkvRecord getMkvRecord(String name) {
        return name == null ? null : daemon.records.get(name);
    }

    /** @return the published function of that name, or null */
    public MkvFunction getMkvFunction(String name) {
        return name == null ? null : daemon.functions.get(name);
    }

    public void addPublishListener(MkvPublishListener listener) {
        daemon.publishListeners.addIfAbsent(listener);
    }

    public void removePublishListener(MkvPublishListener listener) {
        daemon.publishListeners.remove(listener);
    }
}
