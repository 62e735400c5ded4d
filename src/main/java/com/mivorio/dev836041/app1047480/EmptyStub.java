/*
 * Declares a final class that has no fields or methods.
 */
package com.mivorio.dev836041.app1047480;

public final class EmptyStub {
}
