package com.mivorio.dev836041.app1047480;

/**
 * Told each time an item of a cache map changes status.
 */
public interface StatusListener {
    /**
     * uri names the item that changed; newStatus is its status after the change.
     */
    void onStatusChanged(String uri, CacheItem.CacheStatus newStatus);
}
