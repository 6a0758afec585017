/*
 * Builds the article list of an installed folio by pull-parsing folio.xml in the install
 * directory. parse passes over the root element and reads each article child with readArticle,
 * skipping other children. readArticle takes the id, title and trusted flag from attributes. It
 * turns each tile child into a Tile and each webview overlay child into a WebviewOverlay.
 * createAsset chooses the asset class from the type attribute. Parse and I/O errors reach the
 * caller, and try-with-resources closes the file either way.
 */
package com.gardevo.pcnetandroid.foliomodel.parser;

import android.net.Uri;

import com.gardevo.pcnetandroid.foliomodel.Asset;
import com.gardevo.pcnetandroid.foliomodel.HtmlAsset;
import com.gardevo.pcnetandroid.foliomodel.PdfAsset;
import com.gardevo.pcnetandroid.foliomodel.RasterAsset;
import com.gardevo.pcnetandroid.foliomodel.Tile;
import com.gardevo.pcnetandroid.foliomodel.WebviewOverlay;
import com.gardevo.pcnetandroid.model.Article;
import com.gardevo.pcnetandroid.utils.BaseXmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Reads the articles of an installed folio from its folio.xml. Asset uris, and overlay uris without
 * a scheme, become file: uris under the install directory.
 */
public class FolioParser {
    private final BaseXmlParser _baseXmlParser;

    @Inject
    public FolioParser(BaseXmlParser baseXmlParser) {
        _baseXmlParser = baseXmlParser;
    }

    public List<Article> parse(File installDirectory) throws IOException, XmlPullParserException {
        List<Article> articles = new ArrayList<Article>();
        try (InputStream stream = new FileInputStream(new File(installDirectory, "folio.xml"))) {
            XmlPullParser parser = _baseXmlParser.createParser(stream);
            // Moves onto the root start tag without checking its name. The loop then reads the
            // root's children until its end tag.
            parser.nextTag();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if ("article".equals(parser.getName())) {
                    articles.add(readArticle(parser, installDirectory));
                } else {
                    _baseXmlParser.skipTag(parser);
                }
            }
        }
        return articles;
    }

    private Article readArticle(XmlPullParser parser, File directory) throws IOException, XmlPullParserException {
        Article article = new Article();
        article.id = parser.getAttributeValue(null, "id");
        article.title = parser.getAttributeValue(null, "title");
        // Only the exact text "true" sets the flag; a missing attribute or "TRUE" leaves it false.
        article.trustedContent = "true".equals(parser.getAttributeValue(null, "trusted"));
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            // type and uri are read before the child's name is known. A child with any other name
            // is simply skipped below.
            String type = parser.getAttributeValue(null, "type");
            String uri = parser.getAttributeValue(null, "uri");
            if ("tile".equals(parser.getName())) {
                Tile tile = new Tile();
                tile.content = createAsset(type, directory, uri);
                String thumbnail = parser.getAttributeValue(null, "thumbnail");
                // A thumbnail is always made a raster asset, whatever the tile's own type.
                tile.browseThumbnail = (thumbnail == null ? null : createAsset("raster", directory, thumbnail));
                article.tiles.add(tile);
            } else if ("overlay".equals(parser.getName()) && OverlayType.WEBVIEW.name().equalsIgnoreCase(type)) {
                WebviewOverlay overlay = new WebviewOverlay();
                overlay.id = parser.getAttributeValue(null, "id");
                // A uri with a scheme is kept as parsed. A relative one, such as
                // overlay/index.html, becomes a file: uri under the install directory.
                overlay.uri = Uri.parse(uri).isAbsolute() ? Uri.parse(uri) : Uri.fromFile(new File(directory, uri));
                article.overlays.add(overlay);
            }
            // skipTag is called for every child after its attributes are read, so the next nextTag
            // sees the following sibling or the article's end tag.
            _baseXmlParser.skipTag(parser);
        }
        return article;
    }

    /**
     * Null for an unknown type; ContentFactory makes no view for such a tile.
     */
    private static Asset createAsset(String type, File directory, String uri) {
        Asset asset;
        if ("raster".equals(type)) {
            asset = new RasterAsset();
        } else if ("pdf".equals(type)) {
            asset = new PdfAsset();
        } else if ("html".equals(type)) {
            asset = new HtmlAsset();
        } else {
            return null;
        }
        // The uri is always resolved against the install directory. For example, type pdf with uri
        // pages/1.pdf gives a PdfAsset pointing at pages/1.pdf inside the install directory.
        asset.uri = Uri.fromFile(new File(directory, uri));
        return asset;
    }
}
