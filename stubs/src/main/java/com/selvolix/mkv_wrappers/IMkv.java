/* Stand-in for the MKV wrappers API (not the maker's code): an engine as seen through the wrappers. */
package com.selvolix.mkv_wrappers;

public interface IMkv {
    IMkvPublishManager getPublishManager();
}
