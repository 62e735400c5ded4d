package com.mivorio.dev836041.app1047480;

/**
 * What the audio screens and their list adapter ask of the cache about an item.
 */
public interface CacheController {
    /**
     * How the cache stands for the audio URI.
     */
    CacheItem.CacheStatus getStatus(String uri);

    /** The saved play position in ms, negative when there is none. */
    int getProgress(String uri);
}
