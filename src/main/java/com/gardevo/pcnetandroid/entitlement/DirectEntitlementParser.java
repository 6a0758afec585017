package com.gardevo.pcnetandroid.entitlement;

import com.gardevo.pcnetandroid.utils.BaseXmlParser;
import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
public class DirectEntitlementParser extends BaseXmlParser {
    @Inject
    DirectEntitlementParser() {
    }

    /**
     * Creates the credentials payload for the sign in request.
     * 
     * @param emailAddress
     *            The email address.
     * @param password
     *            The password.
     * @return A valid credentials payload.
     */
    public String createCredentialsPayload(String emailAddress, String password) throws DirectEntitlementParserException {
        // The content escaper replaces &, < and > so that credentials cannot close or open
        // elements in the payload.
        Escaper xmlEscaper = XmlEscapers.xmlContentEscaper();
        // A null value becomes an empty element. Without this, String.format would write the text
        // "null".
        if (emailAddress == null)
            emailAddress = "";
        emailAddress = xmlEscaper.escape(emailAddress);

        if (password == null)
            password = "";
        password = xmlEscaper.escape(password);

        // A null Locale means no localization is applied. With only %s arguments, the escaped
        // strings are inserted unchanged.
        return String.format((Locale) null, "<credentials><emailAddress>%s</emailAddress><password>%s</password></credentials>", emailAddress, password);
    }

    /**
     * Parses the XML response from the direct entitlement service.
     * 
     * @param responseStream
     *            The stream to parse.
     * @return The direct entitlement response.
     */
    public DirectEntitlementResponse parseSignInResponse(InputStream responseStream) throws DirectEntitlementParserException {
        // If the stream is null, the defaults are returned: code -1 with token and errorCode null.
        DirectEntitlementResponse response = new DirectEntitlementResponse();
        if (responseStream != null) {
            try {
                XmlPullParser parser = createParser(responseStream);
                // Visits elements until the end of the document, so an authToken after an empty
                // result is read too. Any other element is skipped with its children.
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() != XmlPullParser.START_TAG)
                        continue;

                    String tagName = parser.getName();

                    if (tagName.equals("result")) {
                        // A missing or non-numeric attribute makes parseInt throw
                        // NumberFormatException, which is wrapped below.
                        response.httpResponseCode = Integer.parseInt(parser.getAttributeValue(null, "httpResponseCode"));
                        response.errorCode = parser.getAttributeValue(null, "errorCode");
                    } else if (tagName.equals("authToken")) {
                        response.token = readXmlTextNoFail(parser);
                    } else {
                        skipTag(parser);
                    }
                }
            } catch (IOException e) {
                throw new DirectEntitlementParserException(e);
            } catch (XmlPullParserException e) {
                throw new DirectEntitlementParserException(e);
            } catch (NumberFormatException e) {
                throw new DirectEntitlementParserException(e);
            } finally {
                // Close failures are ignored so they never replace the parse result or the wrapped
                // exception.
                if (responseStream != null) {
                    try {
                        responseStream.close();
                    } catch (Exception e1) {
                    }
                }
            }
        }

        return response;
    }


}
