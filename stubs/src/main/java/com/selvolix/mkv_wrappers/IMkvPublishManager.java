/* Stand-in for the MKV wrappers API (not the maker's code): the published objects and their publication listeners. */
package com.selvolix.mkv_wrappers;

import com.selvolix.mkv.events.MkvPublishListener;

public interface IMkvPublishManager {
    /** @return the published function, or null */
    IMkvFunction getMkvFunction(String name);

    /** @return the published record, or null */
    IMkvRecord getMkvRecord(String name);

    void addPublishListener(MkvPublishListener listener);

    void removePublishListener(MkvPublishListener listener);
}
