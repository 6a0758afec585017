/*
 * Runs as a conditional GET. The stored Last-Modified string is parsed back into milliseconds for
 * the request, and a 304 response leaves everything untouched. A full response is parsed into
 * descriptors and merged by applyFolios before the new Last-Modified header is stored. The date is
 * stored only after the merge and only when the run was not cancelled, so a cancelled or failed
 * run fetches the full list again next time. All changes to the model are made with _key.
 */
package com.gardevo.pcnetandroid.library.operation;

import com.gardevo.pcnetandroid.configuration.SettingsService;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.model.Folio;
import com.gardevo.pcnetandroid.model.FolioFactory;
import com.gardevo.pcnetandroid.model.vo.FolioDescriptor;
import com.gardevo.pcnetandroid.utils.BaseXmlParser;
import com.gardevo.pcnetandroid.utils.HttpUtils;
import com.gardevo.pcnetandroid.utils.UriUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * Fetches the folio list from the library server: new folios are added, known ones updated, and
 * those no longer listed are dropped, or kept but no longer persisted while installed. The
 * server's Last-Modified date is kept and sent back, so an unchanged list changes nothing.
 */
public class LibraryUpdate extends Operation<Void> {
    @Inject
    LibraryModel _libraryModel;
    @Inject
    FolioFactory _folioFactory;
    @Inject
    SettingsService _settingsService;
    @Inject
    HttpUtils _httpUtils;
    @Inject
    BaseXmlParser _xmlParser;

    @Inject
    LibraryUpdate() {
        super(true);
    }

    @Override
    protected void doWork() throws Throwable {
        String url = UriUtils.combinePathParts(_settingsService.getString("Endpoints/Library"), "/folios");
        String lastModified = _libraryModel.getServerLastModifiedDate();
        HttpURLConnection connection = _httpUtils.createConnection(url, null, null, null, null, "GET",
                lastModified == null ? 0L : createHttpDateFormat().parse(lastModified).getTime());
        try {
            int responseCode = connection.getResponseCode();
            // Not modified: the stored date stays as it was.
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                DpsLog.d(DpsLogCategory.LIBRARY, "Folio list not modified since %s", lastModified);
            } else if (!HttpUtils.isHttpSuccessful(responseCode)) {
                throw new IOException("Unsuccessful response code " + responseCode + " from the library server");
            } else {
                List<FolioDescriptor> descriptors = parseFolios(connection.getInputStream());
                // A cancel during parsing discards the parsed list, and nothing is applied.
                if (!isCancelled()) {
                    applyFolios(descriptors);
                    // A response without this header stores null, so the next run requests the
                    // full list.
                    _libraryModel.setServerLastModifiedDate(_key, connection.getHeaderField("Last-Modified"));
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private void applyFolios(List<FolioDescriptor> descriptors) throws Exception {
        // Starts with every known folio, and each one the server lists is removed below. Whatever
        // remains at the end is no longer listed.
        Map<String, Folio> unlisted = new HashMap<String, Folio>(_libraryModel.getFolios().clone());
        List<Folio> added = new ArrayList<Folio>();
        for (FolioDescriptor descriptor : descriptors) {
            // Example: the model holds a (installed), b and c, and the server lists b and d. Then
            // b is updated, d is created, a is kept but no longer persisted, and c is dropped.
            Folio folio = unlisted.remove(descriptor.id);
            if (folio == null) {
                added.add(_folioFactory.createFolio(descriptor));
            } else {
                folio.updateWith(_key, descriptor);
                // Turns persistence back on for a folio that an earlier run kept only because it
                // was installed.
                folio.setShouldPersist(_key, true);
            }
        }

        List<Folio> dropped = new ArrayList<Folio>();
        for (Folio folio : unlisted.values()) {
            // An installed folio stays in the model but is no longer persisted.
            if (folio.isInstalled()) {
                folio.setShouldPersist(_key, false);
            } else {
                dropped.add(folio);
            }
        }

        // Folios are added and removed before the model is persisted, so the saved library
        // reflects this merge. The dropped folios' own data is removed only after that.
        _libraryModel.addFolios(_key, added);
        _libraryModel.removeFolios(_key, dropped);
        _libraryModel.persist();
        for (Folio folio : dropped) {
            folio.unpersist();
        }
    }

    /**
     * Reads {@code <folios><folio><id>..</id><productId>..</productId><free>..</free>
     * <title>..</title><version>..</version></folio>..</folios>}.
     */
    private List<FolioDescriptor> parseFolios(InputStream stream) throws IOException, XmlPullParserException {
        List<FolioDescriptor> descriptors = new ArrayList<FolioDescriptor>();
        try {
            XmlPullParser parser = _xmlParser.createParser(stream);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "folios");
            // Each start tag under folios is read as one folio, whatever its name. The inner loop
            // ends at that folio's end tag, and the outer one at the end tag of folios.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                FolioDescriptor descriptor = new FolioDescriptor();
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (tagName.equals("id")) {
                        descriptor.id = _xmlParser.readXmlTextNoFail(parser);
                    } else if (tagName.equals("productId")) {
                        descriptor.productId = _xmlParser.readXmlTextNoFail(parser);
                    } else if (tagName.equals("free")) {
                        // Anything but "true", ignoring case, gives false.
                        descriptor.free = Boolean.valueOf(_xmlParser.readXmlTextNoFail(parser));
                    } else if (tagName.equals("title")) {
                        descriptor.title = _xmlParser.readXmlTextNoFail(parser);
                    } else if (tagName.equals("version")) {
                        // A value that is not a number throws NumberFormatException, which fails
                        // the whole update.
                        descriptor.version = Integer.valueOf(_xmlParser.readXmlTextNoFail(parser));
                    } else {
                        // Unknown tags are skipped along with their content, so extra fields from
                        // the server do not stop parsing.
                        _xmlParser.skipTag(parser);
                    }
                }
                // Fields missing from the XML stay unset on the descriptor.
                descriptors.add(descriptor);
            }
        } finally {
            // Closed even when parsing fails.
            stream.close();
        }
        return descriptors;
    }

    static SimpleDateFormat createHttpDateFormat() {
        // Uses the HTTP date format with US English day and month names and GMT. A new instance is
        // made per call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }
}
