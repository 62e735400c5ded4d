package com.mivorio.dev836041.app1047480;

/**
 * Marks a screen that hosts the player controls and follows the player's state. The screens
 * handle both through their own click listener and broadcast receivers, so nothing is declared.
 */
public final class ControlHost {
    /**
     * No instances; this only groups the two marker interfaces.
     */
    private ControlHost() {
    }

    /**
     * Marker only; implementing it adds no methods.
     */
    public interface ControlsListener {
    }

    public interface StateListener {
    }
}
