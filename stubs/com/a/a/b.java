/*
 * Stand-in for the parse exception of the obfuscated XML rule parser (com.a.a.b) that RssService
 * catches: the document is not well-formed.
 */
package com.a.a;

public class b extends RuntimeException {
    public b(String message, Throwable cause) {
        super(message, cause);
    }
}
