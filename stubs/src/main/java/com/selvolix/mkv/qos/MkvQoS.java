/* Stand-in for the MKV platform API (not the maker's code): what an engine is started with
   (arguments "-NAME value ..." and the platform and publish listeners). */
package com.selvolix.mkv.qos;

import com.selvolix.mkv.events.MkvPlatformListener;
import com.selvolix.mkv.events.MkvPublishListener;

public class MkvQoS {
    private String[] args = new String[0];
    private MkvPlatformListener[] platformListeners = new MkvPlatformListener[0];
    private MkvPublishListener[] publishListeners = new MkvPublishListener[0];

    public void setArgs(String[] args) {
        this.args = args == null ? new String[0] : args.clone();
    }

    public String[] getArgs() {
        return args.clone();
    }

    public void setPlatformListeners(MkvPlatformListener[] listeners) {
        this.platformListeners = listeners == null ? new MkvPlatformListener[0] : listeners.clone();
    }

    public MkvPlatformListener[] getPlatformListeners() {
        return platformListeners.clone();
    }

    public void setPublishListeners(MkvPublishListener[] listeners) {
        this.publishListeners = listeners == null ? new MkvPublishListener[0] : listeners.clone();
    }

    public MkvPublishListener[] getPublishListeners() {
        return publishListeners.clone();
    }
}
