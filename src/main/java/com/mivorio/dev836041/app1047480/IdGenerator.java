package com.mivorio.dev836041.app1047480;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents, increasing for the life of the process so that no two
 * PendingIntents replace each other.
 */
public final class IdGenerator {
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    private IdGenerator() {
    }

    public static int next() {
        // Starts at 1 and only ever increases within the process; it overflows after
        // Integer.MAX_VALUE calls.
        return NEXT.getAndIncrement();
    }
}
