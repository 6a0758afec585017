/*
 * Builds a JavaScript bridge mediator for a WebView that exposes seven injected API services, each
 * registered under the name the service itself reports. It also supplies the event type strings
 * sent for its ready and actions events.
 */
package com.gardevo.pcnetandroid.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

public class ReadingApiMediator extends JsApiMediator
{
    @Inject
    AnalyticsApi _analyticsApi;

    @Inject
    ConfigurationApi _configurationApi;

    @Inject
    DeviceApi _deviceApi;

    @Inject
    DialogApi _dialogApi;

    @Inject
    TransactionApi _transactionApi;
    
    @Inject
    ReadingApi _readingApi;

    @Inject
    FolioDataApi _folioDataApi;

    public ReadingApiMediator(WebView webView)
    {
        super(webView);

        // Each service is keyed by its own getName() value, so all seven injected fields must
        // already be set when this constructor body runs after super(webView).
        _services.put(_readingApi.getName(), _readingApi);
        _services.put(_transactionApi.getName(), _transactionApi);
        _services.put(_dialogApi.getName(), _dialogApi);
        _services.put(_deviceApi.getName(), _deviceApi);
        _services.put(_configurationApi.getName(), _configurationApi);
        _services.put(_analyticsApi.getName(), _analyticsApi);
        _services.put(_folioDataApi.getName(), _folioDataApi);
    }

    @Override
    protected String getJsApiReadyEventType()
    {
        return "ReadingAPIReady";
    }

    @Override
    protected String getJsApiActionsEventType()
    {
        return "ReadingAPIActions";
    }
}
