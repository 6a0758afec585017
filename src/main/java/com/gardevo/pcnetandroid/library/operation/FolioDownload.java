/*
 * Runs on the operation executor. It asks the library server for the folio's archive, passing the
 * entitlement token when there is one, and streams each zip entry into a file under the folio's
 * install directory. It then either deletes that directory if the download was cancelled, or
 * records the folio's current version as installed and persists the folio. Any failure is thrown
 * to Operation, which stores it as the error.
 */
package com.gardevo.pcnetandroid.library.operation;

import android.content.Context;

import com.gardevo.pcnetandroid.configuration.SettingsService;
import com.gardevo.pcnetandroid.entitlement.EntitlementService;
import com.gardevo.pcnetandroid.utils.HttpUtils;
import com.gardevo.pcnetandroid.utils.UriUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

/**
 * Fetches the folio's content archive from the library server, with the account's token, and
 * unpacks it into the folio's install directory. The folio counts as installed once all of it is
 * there; a cancelled download leaves nothing behind.
 */
public class FolioDownload extends BaseFolioDownload {
    @Inject
    Context _context;
    @Inject
    SettingsService _settingsService;
    @Inject
    EntitlementService _entitlementService;
    @Inject
    HttpUtils _httpUtils;

    @Inject
    FolioDownload() {
    }

    @Override
    protected void doWork() throws Throwable {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        String token = _entitlementService.getToken();
        // Without a token the request goes out with no parameters.
        if (token != null) {
            parameters.add(new BasicNameValuePair("authToken", token));
        }
        String url = UriUtils.combinePathParts(_settingsService.getString("Endpoints/Library"), "/folios/" + _folio.getId() + "/archive");
        HttpURLConnection connection = _httpUtils.createConnection(url, parameters, null, null, null, "GET", 0L);
        File directory = getInstallDirectory(_context, _folio);
        try {
            int responseCode = connection.getResponseCode();
            // A refused request throws before anything is written.
            if (!HttpUtils.isHttpSuccessful(responseCode)) {
                throw new IOException("The library server refused the folio " + _folio.getId() + ": " + responseCode);
            }
            try (ZipInputStream zip = new ZipInputStream(connection.getInputStream())) {
                byte[] buffer = new byte[8192];
                // Cancellation is checked only between entries, so the entry being written is
                // finished first.
                for (ZipEntry entry = zip.getNextEntry(); entry != null && !isCancelled(); entry = zip.getNextEntry()) {
                    File file = new File(directory, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // Parent directories are made for each file, so an archive that lacks
                    // directory entries still unpacks.
                    file.getParentFile().mkdirs();
                    try (OutputStream output = new FileOutputStream(file)) {
                        // read returns -1 at the end of each entry, which ends this loop and moves
                        // on to the next entry.
                        for (int read = zip.read(buffer); read > 0; read = zip.read(buffer)) {
                            output.write(buffer, 0, read);
                        }
                    }
                }
            }
        } finally {
            // Runs on failure too, so the connection is closed on every path.
            connection.disconnect();
        }
        if (isCancelled()) {
            // Removes everything written so far, so a cancelled folio is not left partly
            // installed.
            delete(directory);
        } else {
            // Reached only after every entry is written. _key is the one given through provideKey.
            _folio.setInstalledVersion(_key, _folio.getVersion());
            _folio.persist();
        }
    }

    /**
     * Deletes children first, since a directory must be empty to be deleted. listFiles gives null
     * for a plain file, which is then deleted directly.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
