/* Stand-in for the MKV platform API (not the maker's code): prints a supply as {Field=value, ...}. */
package com.selvolix.mkv.helper;

import com.selvolix.mkv.MkvSupply;

public final class MkvSupplyUtils {
    private MkvSupplyUtils() {
    }

    public static String toString(MkvSupply supply) {
        return String.valueOf(supply);
    }
}
