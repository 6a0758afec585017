package com.gardevo.pcnetandroid.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.jsapi.LibraryApiMediator;
import com.gardevo.pcnetandroid.utils.AssetUtils;
import com.gardevo.pcnetandroid.web.DpsWebChromeClient;
import com.gardevo.pcnetandroid.web.WebViewUtils;

import javax.inject.Inject;

/**
 * Shows the banner page of the assets, with the library JavaScript API as its bridge.
 */
public class EntitlementBannerView extends WebView {
    /**
     * The name the banner page calls the bridge by.
     */
    public static final String BRIDGE_NAME = "libraryApiBridge";

    @Inject
    WebViewUtils _webViewUtils;

    public EntitlementBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _webViewUtils.applyViewerConfig(this);
        setWebChromeClient(new DpsWebChromeClient());
        addJavascriptInterface(new LibraryApiMediator(this), BRIDGE_NAME);
        loadUrl("file:///android_asset/" + AssetUtils.BANNER_PAGE);
    }
}
