/*
 * Stand-in for the rule interface of the obfuscated XML rule parser (com.a.a.a.b): a rule names
 * the element path it handles and is given that element's start tag and its text.
 */
package com.a.a.a;

import org.xmlpull.v1.XmlPullParser;

public interface b<T> {
    /** The element path from the root, local names only, e.g. "/rss/channel/item/title". */
    String path();

    /** The element starts; its attributes can be read from the parser. */
    void start(XmlPullParser parser, T user);

    /** The element ends, with its text trimmed. */
    void end(String text, T user);
}
