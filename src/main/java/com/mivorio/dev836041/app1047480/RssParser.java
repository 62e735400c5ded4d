/*
 * Builds the element-path rules that turn feed XML into FeedImporter calls. Each Handler subclass
 * adds one format's rules to a shared list, built from three helpers. The item helper opens and
 * closes an entry. The text helper sets one importer field from an element's text. The media
 * helper reads a URL attribute as a thumbnail or a media link. A rule holds only its path; start
 * receives the parser at the opening tag, and end receives the element's text. The withText and
 * media flags decide whether the optional rules are added at all.
 */
package com.mivorio.dev836041.app1047480;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * The rules that map RSS 2.0, RSS 1.0 (RDF) and Atom elements onto FeedImporter.
 */
public class RssParser {

    public RssParser() {
    }

    /**
     * Adds the handler's rules to the list.
     *
     * @param mediaSupport whether enclosures and media elements are read
     * @param withText     whether the entries' text (descriptions, content, authors) is read; a
     *                     picture feed needs only titles, links and media
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void addParser(ArrayList<com.a.a.a.b> rules, Handler handler, boolean mediaSupport, boolean withText) {
        // The raw cast passes the caller's list where a handler expects rules typed to
        // FeedImporter. Every rule a handler adds is such a rule.
        handler.addRules((ArrayList) rules, mediaSupport, withText);
    }

    /** One element path and what its start tag and text do to the importer. */
    abstract static class Rule implements com.a.a.a.b<FeedImporter> {
        /**
         * The element path from the document root, e.g. "/rss/channel/item/title".
         */
        private final String path;

        Rule(String path) {
            this.path = path;
        }

        @Override
        public String path() {
            return path;
        }

        /**
         * Both callbacks do nothing by default, so each rule overrides only the one it needs.
         */
        @Override
        public void start(XmlPullParser parser, FeedImporter importer) {
        }

        @Override
        public void end(String text, FeedImporter importer) {
        }
    }

    /** A feed format's rules. */
    public abstract static class Handler {
        /**
         * Appends this format's rules; the two flags mean what they mean at addParser.
         */
        abstract void addRules(ArrayList<com.a.a.a.b<FeedImporter>> rules, boolean mediaSupport, boolean withText);

        /** The element delimits an entry. */
        static void item(ArrayList<com.a.a.a.b<FeedImporter>> rules, String path) {
            // startItem runs at the element's start and endItem at its end. The field rules for
            // its child paths are listed under the same prefix.
            rules.add(new Rule(path) {
                @Override
                public void start(XmlPullParser parser, FeedImporter importer) {
                    importer.startItem();
                }

                @Override
                public void end(String text, FeedImporter importer) {
                    importer.endItem();
                }
            });
        }

        /** The element's text sets a field: 0 title, 1 link, 2 description, 3 summary, 4 content, 5 author, 6 guid, 7 pubdate, 8 updated. */
        static void text(ArrayList<com.a.a.a.b<FeedImporter>> rules, String path, final int field) {
            rules.add(new Rule(path) {
                @Override
                public void end(String text, FeedImporter importer) {
                    // Any code outside 0 to 7 falls to default and sets updated. So 8 and an
                    // unknown code both land on the same field.
                    switch (field) {
                        case 0: importer.setTitle(text); break;
                        case 1: importer.setLink(text); break;
                        case 2: importer.setDescription(text); break;
                        case 3: importer.setSummary(text); break;
                        case 4: importer.setContent(text); break;
                        case 5: importer.setAuthor(text); break;
                        case 6: importer.setGuid(text); break;
                        case 7: importer.setPubdate(text); break;
                        default: importer.setUpdated(text); break;
                    }
                }
            });
        }

        /** The element's url attribute is a thumbnail, or media when its type is audio or video. */
        static void media(ArrayList<com.a.a.a.b<FeedImporter>> rules, String path, final String attribute) {
            rules.add(new Rule(path) {
                @Override
                public void start(XmlPullParser parser, FeedImporter importer) {
                    // The type attribute wins over medium, and with neither the URL counts as an
                    // image. For example, enclosure type="audio/mpeg" calls setMediaLink, and
                    // medium="image" with no type calls setThumb. type="text/html" matches no
                    // branch and is dropped.
                    String url = parser.getAttributeValue(null, attribute);
                    String type = parser.getAttributeValue(null, "type");
                    String medium = parser.getAttributeValue(null, "medium");
                    if (type == null) {
                        type = medium == null ? "image" : medium;
                    }
                    if (type.startsWith("audio") || type.startsWith("video")) {
                        importer.setMediaLink(url);
                    } else if (type.startsWith("image")) {
                        importer.setThumb(url);
                    }
                }
            });
        }
    }

    /** RSS 2.0: /rss/channel/item. */
    public static class RssHandler extends Handler {
        /**
         * Fixed at construction. addRules tests this field to decide on the media rules, not its
         * media argument.
         */
        private final boolean mediaSupport;

        public RssHandler(boolean mediaSupport) {
            this.mediaSupport = mediaSupport;
        }

        @Override
        void addRules(ArrayList<com.a.a.a.b<FeedImporter>> rules, boolean media, boolean withText) {
            // pubDate and date both map to field 7. A feed that uses either one fills the
            // publication date.
            String item = "/rss/channel/item";
            item(rules, item);
            text(rules, item + "/title", 0);
            text(rules, item + "/link", 1);
            text(rules, item + "/guid", 6);
            text(rules, item + "/pubDate", 7);
            text(rules, item + "/date", 7);
            // With withText false, description, encoded, author and creator get no rule, so their
            // text is never passed to the importer.
            if (withText) {
                text(rules, item + "/description", 2);
                text(rules, item + "/encoded", 4);
                text(rules, item + "/author", 5);
                text(rules, item + "/creator", 5);
            }
            if (mediaSupport) {
                // Each media element is read through its url attribute, then sorted into a
                // thumbnail or a media link by type or medium.
                media(rules, item + "/enclosure", "url");
                media(rules, item + "/content", "url");
                media(rules, item + "/group/content", "url");
                media(rules, item + "/thumbnail", "url");
            }
        }
    }

    /** RSS 1.0: the entries of /RDF, which stand beside its channel. */
    public static class RdfHandler extends Handler {
        public RdfHandler() {
        }

        @Override
        void addRules(ArrayList<com.a.a.a.b<FeedImporter>> rules, boolean media, boolean withText) {
            // The entry rule and the guid rule below share the path "/RDF/item" and are both kept
            // in the list, entry rule first.
            item(rules, "/RDF/item");
            // rdf:about names the entry
            rules.add(new Rule("/RDF/item") {
                @Override
                public void start(XmlPullParser parser, FeedImporter importer) {
                    importer.setGuid(parser.getAttributeValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "about"));
                }
            });
        }
    }

    /** RSS 1.0: the fields of an /RDF/item. */
    public static class RdfItemHandler extends Handler {
        public RdfItemHandler() {
        }

        @Override
        void addRules(ArrayList<com.a.a.a.b<FeedImporter>> rules, boolean media, boolean withText) {
            // Adds no entry rule, only field rules under "/RDF/item".
            String item = "/RDF/item";
            text(rules, item + "/title", 0);
            text(rules, item + "/link", 1);
            text(rules, item + "/date", 7);
            if (withText) {
                text(rules, item + "/description", 2);
                text(rules, item + "/encoded", 4);
                text(rules, item + "/creator", 5);
            }
        }
    }

    /** Atom: /feed/entry. */
    public static class AtomHandler extends Handler {
        public AtomHandler() {
        }

        @Override
        void addRules(ArrayList<com.a.a.a.b<FeedImporter>> rules, final boolean media, boolean withText) {
            // published fills the pubdate (7), while updated has its own field (8).
            String entry = "/feed/entry";
            item(rules, entry);
            text(rules, entry + "/title", 0);
            text(rules, entry + "/id", 6);
            text(rules, entry + "/published", 7);
            text(rules, entry + "/updated", 8);
            // The alternate link is the entry's page; an enclosure link is its media.
            rules.add(new Rule(entry + "/link") {
                @Override
                public void start(XmlPullParser parser, FeedImporter importer) {
                    // A link with no rel counts as the alternate. rel="self" or rel="related" is
                    // dropped. rel="enclosure" is kept only when media is true, which is why that
                    // parameter is final.
                    String rel = parser.getAttributeValue(null, "rel");
                    String href = parser.getAttributeValue(null, "href");
                    if (rel == null || "alternate".equals(rel)) {
                        importer.setLink(href);
                    } else if (media && "enclosure".equals(rel)) {
                        importer.setMediaLink(href);
                    }
                }
            });
            if (withText) {
                // Atom keeps summary (3) and content (4) apart, where RSS fills description (2).
                text(rules, entry + "/summary", 3);
                text(rules, entry + "/content", 4);
                // The author's name sits one level down, inside the author element.
                text(rules, entry + "/author/name", 5);
            }
        }
    }
}
