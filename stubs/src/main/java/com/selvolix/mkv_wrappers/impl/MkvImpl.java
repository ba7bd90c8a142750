/* Stand-in for the MKV wrappers API (not the maker's code): wraps one engine, or (no-argument constructor)
   the running engine, looked up at each call. */
package com.selvolix.mkv_wrappers.impl;

import com.selvolix.mkv.Mkv;
import com.selvolix.mkv.MkvPublishManager;
import com.selvolix.mkv.MkvFunction;
import com.selvolix.mkv.MkvRecord;
import com.selvolix.mkv.events.MkvPublishListener;
import com.selvolix.mkv_wrappers.IMkv;
import com.selvolix.mkv_wrappers.IMkvFunction;
import com.selvolix.mkv_wrappers.IMkvPublishManager;
import com.selvolix.mkv_wrappers.IMkvRecord;

public class MkvImpl implements IMkv {
    private final Mkv mkv;

    public MkvImpl(Mkv mkv) {
        this.mkv = mkv;
    }

    public MkvImpl() {
        this(null);
    }

    private MkvPublishManager raw() {
        Mkv m = mkv != null ? mkv : Mkv.getInstance();
        if (m == null) {
            throw new IllegalStateException("MKV engine not started");
        }
        return m.getPublishManager();
    }

    @Override
    public IMkvPublishManager getPublishManager() {
        return new IMkvPublishManager() {
            @Override
            public IMkvFunction getMkvFunction(String name) {
                MkvFunction f = raw().getMkvFunction(name);
                return f == null ? null : new MkvFunctionImpl(f);
            }

            @Override
            public IMkvRecord getMkvRecord(String name) {
                MkvRecord r = raw().getMkvRecord(name);
                return r == null ? null : new MkvRecordImpl(r);
            }

            @Override
            public void addPublishListener(MkvPublishListener listener) {
                raw().addPublishListener(listener);
            }

            @Override
            public void removePublishListener(MkvPublishListener listener) {
                raw().removePublishListener(listener);
            }
        };
    }
}
