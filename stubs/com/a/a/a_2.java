/*
 * Stand-in for the rule-driven XmlPull parser engine that RssService uses under the obfuscated
 * name com.a.a.a_2 (its real jar is served by no registry). Written from RssService's calls: it
 * walks an XmlPullParser, tracks the element path and hands each start tag, and each end tag with
 * its text, to the rules (com.a.a.a.b) whose path matches. Writing false into e stops a running
 * parse.
 */
package com.a.a;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class a_2<T> {
    /** The parser feature the engine turns on: element names are read without their prefixes. */
    public static final String a = XmlPullParser.FEATURE_PROCESS_NAMESPACES;

    /** Keeps the parse running; false stops it at the next event. */
    public volatile boolean e = true;

    private final com.a.a.a.b<T>[] rules;

    @SafeVarargs
    public a_2(com.a.a.a.b<T>... rules) {
        this.rules = rules;
    }

    /**
     * Parses the stream and hands the user object to every rule whose path matches.
     *
     * @throws b when the document is not well-formed XML
     */
    public void a(InputStream in, T user) throws IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(a, true);
            parser.setInput(in, null);
            StringBuilder path = new StringBuilder();
            List<StringBuilder> texts = new ArrayList<StringBuilder>();
            int event = parser.getEventType();
            while (e && event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    path.append('/').append(parser.getName());
                    texts.add(new StringBuilder());
                    for (com.a.a.a.b<T> rule : rules) {
                        if (rule.path().contentEquals(path)) {
                            rule.start(parser, user);
                        }
                    }
                } else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
                    texts.get(texts.size() - 1).append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    String text = texts.remove(texts.size() - 1).toString().trim();
                    for (com.a.a.a.b<T> rule : rules) {
                        if (rule.path().contentEquals(path)) {
                            rule.end(text, user);
                        }
                    }
                    path.setLength(path.lastIndexOf("/"));
                }
                event = parser.next();
            }
        } catch (XmlPullParserException x) {
            throw new b(x.getMessage(), x);
        }
    }
}
