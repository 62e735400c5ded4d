package com.mivorio.dev836041.app1047480;

/**
 * How the episode screen plays an episode that is not cached yet.
 */
public enum PlayerType {
    /** Play it from the network. */
    STREAM,
    /** Download it first, then play the local copy. */
    DOWNLOAD
}
