/* Stand-in for the MKV platform API (not the maker's code): the engine's main events
   (START 0 while starting; REGISTERED_IDLE 5 once the daemon registered the component). */
package com.selvolix.mkv.enums;

public enum MkvPlatformEvent {
    START(0), REGISTERED_IDLE(5);

    private final int value;

    MkvPlatformEvent(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
