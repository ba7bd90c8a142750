/* Stand-in for the MKV platform API (not the maker's code): listener of the engine's platform events. */
package com.selvolix.mkv.events;

import com.selvolix.mkv.MkvComponent;
import com.selvolix.mkv.enums.MkvPlatformEvent;

public interface MkvPlatformListener {
    void onComponent(MkvComponent component, boolean registered);

    void onConnect(String component, boolean connected);

    void onMain(MkvPlatformEvent event);
}
