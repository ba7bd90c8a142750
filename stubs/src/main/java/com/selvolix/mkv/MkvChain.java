/* Stand-in for the MKV platform API (not the maker's code): a published chain, a list of record names. */
package com.selvolix.mkv;

import java.util.LinkedHashSet;
import java.util.Set;

final class MkvChain extends MkvObject {
    final Set<String> records = new LinkedHashSet<>();

    MkvChain(String name) {
        super(name);
    }
}
