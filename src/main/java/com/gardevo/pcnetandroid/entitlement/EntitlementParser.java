/*
 * Turns the XML body of an entitlement response into a list of Entitlement objects.
 * parseEntitlements walks the children of the root element, hands each entitlement element to
 * parseEntitlement, and skips any other element with skipTag. parseEntitlement fills the four
 * known fields from child text and skips other children. XML and I/O errors both become
 * EntitlementParserException. The stream is closed whether parsing succeeds or fails.
 */
package com.gardevo.pcnetandroid.entitlement;

import com.gardevo.pcnetandroid.utils.BaseXmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Parses the entitlement list: {@code <entitlements><entitlement><productId>..</productId>
 * <type>..</type><subscriberId>..</subscriberId><subscriberType>..</subscriberType></entitlement>
 * ..</entitlements>}.
 */
@Singleton
public class EntitlementParser extends BaseXmlParser {
    @Inject
    EntitlementParser() {
    }

    public List<Entitlement> parseEntitlements(InputStream stream) throws EntitlementParserException {
        List<Entitlement> entitlements = new ArrayList<Entitlement>();
        try {
            XmlPullParser parser = createParser(stream);
            parser.nextTag();
            // A root element with another name throws XmlPullParserException, which is rethrown as
            // EntitlementParserException.
            parser.require(XmlPullParser.START_TAG, null, "entitlements");
            // nextTag returns END_TAG at the root's closing tag, which ends the loop. Unknown
            // siblings are skipped so the walk continues past them.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("entitlement")) {
                    entitlements.add(parseEntitlement(parser));
                } else {
                    skipTag(parser);
                }
            }
        } catch (IOException e) {
            throw new EntitlementParserException(e);
        } catch (XmlPullParserException e) {
            throw new EntitlementParserException(e);
        } finally {
            try {
                // The stream is always closed here, so callers must not use it again.
                stream.close();
            } catch (IOException e) {
                // a close failure does not change the result
            }
        }
        return entitlements;
    }

    private Entitlement parseEntitlement(XmlPullParser parser) throws IOException, XmlPullParserException {
        Entitlement entitlement = new Entitlement();
        // Stops at the entitlement's end tag. A field absent from the XML is left unset by this
        // method.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tagName = parser.getName();
            if (tagName.equals("productId")) {
                entitlement.productId = readXmlTextNoFail(parser);
            } else if (tagName.equals("type")) {
                entitlement.type = readXmlTextNoFail(parser);
            } else if (tagName.equals("subscriberId")) {
                entitlement.subscriberId = readXmlTextNoFail(parser);
            } else if (tagName.equals("subscriberType")) {
                entitlement.subscriberType = readXmlTextNoFail(parser);
            } else {
                skipTag(parser);
            }
        }
        return entitlement;
    }
}
