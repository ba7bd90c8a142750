/* Stand-in for the MKV platform API (not the maker's code): listener of publications seen by the engine. */
package com.selvolix.mkv.events;

import com.selvolix.mkv.MkvObject;

public interface MkvPublishListener {
    void onPublish(MkvObject object, boolean pub, boolean download);

    void onPublishIdle(String component, boolean start);

    void onSubscribe(MkvObject object);
}
