package com.mivorio.dev836041.app1047480;

/**
 * Singleton using the Bill Pugh method, an inner static class with an instance as a static field.
 * Thread safe and late initialization (lazy load).
 */

public final class Singleton {
    /**
     * Private so the holder's field is the only place an instance is created.
     */
    @SuppressWarnings("unused")
    private Singleton() { }

    // loaded only on first access to InstanceHolder.INSTANCE
    @SuppressWarnings("unused")
    static final class InstanceHolder {
        /**
         * JVM class initialization runs this once, on first access, without explicit locking.
         */
        public static final Singleton INSTANCE = new Singleton();
    }
}
