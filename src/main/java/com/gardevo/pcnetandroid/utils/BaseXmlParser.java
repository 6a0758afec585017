package com.gardevo.pcnetandroid.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

/**
 * Pull-parser helpers shared by the XML parsers.
 */
public class BaseXmlParser {
    @Inject
    public BaseXmlParser() {
    }

    /**
     * The parser is left before the root element.
     */
    public XmlPullParser createParser(InputStream stream) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(stream, null);
        return parser;
    }

    /**
     * Reads the text of the element whose start tag is current and leaves the parser on its end
     * tag; an element without text gives "".
     */
    public String readXmlTextNoFail(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Skips the element whose start tag is current, children included, and leaves the parser on
     * its end tag.
     */
    public void skipTag(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth != 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document");
            }
        }
    }
}
