/*
 * Exercises the library bridge of the banner WebView in the library screen's cover grid. setUp
 * starts the activity against the test server, takes the mediator registered on the banner, and
 * performs the page's two-step handshake, keeping the initialize messages in _init. send wraps a
 * single-quoted event as the page's JSON input. drain runs UI-thread tasks one at a time and
 * decodes each new javascript: URL the banner loads into lines of the form "method path rest",
 * collected in _sent. sent drains, then returns and clears those lines. The tests compare the
 * lines with the analytics log, Robolectric's dialogs and started activities, and the JS_BRIDGE
 * warnings.
 */
package com.gardevo.pcnetandroid.jsapi;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.gardevo.pcnetandroid.LibraryActivity;
import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.R;
import com.gardevo.pcnetandroid.TestServer;
import com.gardevo.pcnetandroid.analytics.TrackerService;
import com.gardevo.pcnetandroid.library.EntitlementBannerView;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.library.operation.Operation;
import com.gardevo.pcnetandroid.library.settings.SettingsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowResolveInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the banner's LibraryApiMediator as the banner page does.
 */
@RunWith(RobolectricTestRunner.class)
public class JsApiTest {
    /**
     * Group 1 is the JSON array of messages, group 2 the method name; DOTALL lets the array span
     * lines.
     */
    private static final Pattern INPUT = Pattern.compile("javascript:libraryBridge\\.input\\((.*),'(\\w+)'\\)", Pattern.DOTALL);

    private LibraryActivity _activity;
    private LibraryModel _libraryModel;
    private TrackerService _trackerService;
    private WebView _banner;
    private JsApiMediator _mediator;
    private String _lastUrl;
    /**
     * Collects decoded lines across drain calls until sent() clears them.
     */
    private final List<String> _sent = new ArrayList<String>();
    /**
     * The lines produced by the handshake in setUp, read by the initialize test.
     */
    private List<String> _init;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        _activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        _libraryModel = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
        TestServer.awaitRemoved(_libraryModel.getCurrentStateChangingOperation());
        ListView grid = (ListView) _activity.findViewById(R.id.cover_grid);
        // Asks the grid's adapter for position 0 and takes the banner WebView from that view.
        _banner = (WebView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.banner);
        _mediator = (JsApiMediator) shadowOf(_banner).getJavascriptInterface(EntitlementBannerView.BRIDGE_NAME);
        // The tracker is reached through the mediator's analytics API, so
        // withTrackingOffNothingIsRecorded can disable the same instance the calls use.
        _trackerService = ((LibraryApiMediator) _mediator)._analyticsApi._trackerService;
        // BridgeInitialized sets the JavaScript location to libraryBridge, matching INPUT's
        // prefix; LibraryAPIReady then makes the mediator send the initialize messages.
        send("{'type':'BridgeInitialized','bridgeLocation':'libraryBridge'}");
        send("{'type':'LibraryAPIReady','version':'1.1','id':'banner'}");
        _init = sent();
    }

    private void send(String event) {
        // Single quotes keep the test strings readable and are turned into double quotes here, so
        // no value sent may itself contain a single quote.
        _mediator.out(("{'event':" + event + "}").replace('\'', '"'));
    }

    private List<String> call(String path, String data) throws Exception {
        // Wraps one call action for the given service path and returns what the mediator sends
        // back.
        send("{'type':'LibraryAPIActions','actions':[{'action':'call','path':'" + path + "','data':" + data + "}]}");
        return sent();
    }

    /**
     * Runs the UI thread's tasks one by one, noting each message loaded as "method path rest", ' for ".
     */
    private void drain() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            // A task runs only when one is queued, and the URL is checked after each, so the loop
            // still checks once when the looper is already idle.
            if (!looper.isIdle()) {
                looper.runOneTask();
            }
            String url = shadowOf(_banner).getLastLoadedUrl();
            // The comparison is by identity, so a new load counts when the stored URL object
            // changes, even if its text repeats the last one.
            if (url != _lastUrl) {
                _lastUrl = url;
                Matcher input = INPUT.matcher(url);
                // Every URL the banner loads must have the bridge's input form; any other load
                // fails the test.
                assertTrue(url, input.matches());
                JSONArray messages = new JSONArray(input.group(1));
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    // The path is taken out of each message and printed before the rest, with
                    // double quotes shown as single; for example,
                    // {"path":"deviceService","update":{...}} sent by _update becomes _update
                    // deviceService {'update':{...}}.
                    _sent.add((input.group(2) + " " + message.remove("path") + " " + message).replace('"', '\''));
                }
            }
        } while (!looper.isIdle());
    }

    private List<String> sent() throws Exception {
        drain();
        List<String> sent = new ArrayList<String>(_sent);
        _sent.clear();
        return sent;
    }

    /**
     * Waits while the operation is still the model's current one, polling every 50 ms for at most
     * 400 rounds (20 s), and drains on each round so messages sent meanwhile land in _sent.
     */
    private void await(Operation<?> operation) throws Exception {
        for (int i = 0; _libraryModel.getCurrentStateChangingOperation() == operation; i++) {
            assertTrue(i < 400);
            Thread.sleep(50);
            drain();
        }
        // After removal, background threads may still post; the final pause and drain collect
        // those messages as well.
        Thread.sleep(100);
        drain();
    }


    @Test
    public void theReadyPageGetsOneInitializeWithEachServicesData() {
        // The handshake must give exactly one initialize per service in this order: authentication
        // (signed out), library (three issue ids), transaction, dialog, device (online),
        // configuration (the app id), analytics, and settings (analytics enabled and supported).
        String init = String.join("\n", _init);
        assertTrue(init, init.matches("_initialize authenticationService \\{'update':\\{'isUserAuthenticated':false.*\n"
                + "_initialize libraryService .*'id':'issue\\d'.*'id':'issue\\d'.*'id':'issue\\d'.*\n"
                + "_initialize transactionService \\{}\n_initialize dialogService \\{}\n_initialize deviceService .*'isOnline':true.*\n"
                + "_initialize configurationService .*'applicationID':'com.gardevo.pcnetandroid'.*\n_initialize analyticsService \\{}\n"
                + "_initialize settingsService \\{'update':\\{'analytics':\\{'update':\\{'isEnabled':true,'isSupported':true}}}}"));
    }

    @Test
    public void actionsOpenTheSignInFormAnswerCanOpenUrlTrackAndOpenTheSettings() throws Exception {
        // displaySignIn sends nothing back; it shows a dialog titled with the sign_in string.
        assertEquals(asList(), call("authenticationService", "{'method':'displaySignIn'}"));
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertEquals(_activity.getString(R.string.sign_in), shadowOf(form).getTitle().toString());

        // Registering a browser for this https URL lets canOpenURL answer true for it; the unknown
        // scheme has no handler and answers false. Each answer echoes its callbackId.
        shadowOf(_activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/")),
                ShadowResolveInfo.newResolveInfo("Browser", "com.example.browser", "com.example.browser.Browser"));
        assertEquals(asList("_update configurationService {'update':{'callbackId':'c1','urlCanBeOpened':true}}"),
                call("configurationService", "{'method':'canOpenURL','url':'https://example.com/','callbackId':'c1'}"));
        assertEquals(asList("_update configurationService {'update':{'callbackId':'c2','urlCanBeOpened':false}}"),
                call("configurationService", "{'method':'canOpenURL','url':'unknown://x','callbackId':'c2'}"));

        // Each analytics call must log one ANALYTICS line; entitlementCategory single becomes
        // purchaseType=SINGLE.
        call("analyticsService", "{'method':'trackPurchaseStart','event':{'variables':{'productId':'p2','entitlementCategory':'single'}}}");
        call("analyticsService", "{'method':'trackPurchaseComplete','event':{'variables':{'productId':'p2','purchasePrice':'1.99'}}}");
        call("analyticsService", "{'method':'trackCustomEvent','event':{'analyticsEvent':'customEvent3','variables':{'stackId':'s1'}}}");
        String events = String.join("\n", tracked());
        assertTrue(events, events.matches("FOLIO_PURCHASE_START purchaseType=SINGLE productId=p2 .*\n"
                + "FOLIO_PURCHASE_COMPLETE .* purchasePrice=1.99 .*\nCUSTOM_EVENT3 .* stackId=s1 .*"));

        // displaySettingsDialog sends nothing back and starts SettingsActivity.
        assertEquals(asList(), call("settingsService", "{'method':'displaySettingsDialog'}"));
        assertEquals(SettingsActivity.class.getName(), shadowOf(_activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void foliosSignInNetworkAndTheAnalyticsSwitchArePushed() throws Exception {
        // start() returns the server's data folder; the list without issue3's line is written with
        // a newer date so that the update fetches it again. The old list is kept so the finally
        // can restore it, because the data folder is shared by every later test in the run.
        String listed = TestServer.writeFolioList(new String(Files.readAllBytes(new File(TestServer.start(), "folios.txt").toPath()), "UTF-8")
                .replaceAll("(?m)^issue3\\|.*\\n", ""));
        try {
            await(_libraryModel.update());
        } finally {
            TestServer.writeFolioList(listed);
        }
        // Updating with the restored list must re-add issue3.
        await(_libraryModel.update());
        await(_libraryModel.signIn("reader@example.com", "secret"));
        await(_libraryModel.signOut());
        ConnectivityManager connectivityManager = _activity.getSystemService(ConnectivityManager.class);
        // With no active network, the broadcast makes the device service push an offline update.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        MainApplication.getAppContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        drain();
        // The test expects clicking the first child of the settings content to switch analytics
        // off, which must be the last message pushed.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The trailing newline lets each pattern end in \n, the last line included.
        String all = String.join("\n", sent()) + "\n";

        assertTrue(all, all.contains("_update libraryService.folioMap {'remove':['issue3']}\n"));
        assertTrue(all, all.contains("_update libraryService.folioMap {'add':[{'id':'issue3'"));
        assertTrue(all, all.matches("(?s).*_update libraryService.folioMap\\['issue2'] \\{'update':\\{[^\n]*'entitlementType':'purchase'.*"));
        assertTrue(all, all.contains("_update authenticationService {'update':{'isUserAuthenticated':true,'userName':'reader@example.com','token':'"));
        assertTrue(all, all.contains("_update authenticationService {'update':{'token':''}}\n"));
        assertTrue(all, all.contains("_update authenticationService {'update':{'isUserAuthenticated':false,'userName':'','token':''}}\n"));
        assertTrue(all, all.contains("_update deviceService {'update':{'networkType':'UNKNOWN','isOnline':false}}\n"));
        assertTrue(all, all.endsWith("_update settingsService.analytics {'update':{'isEnabled':false}}\n"));
    }

    @Test
    public void aBannerOffTheWindowGetsNoUpdatesAndIsInitializedAgainWhenBack() throws Exception {
        // While the banner is out of the window it must receive no updates; when added back it is
        // initialized again with the current, signed-in state.
        ViewGroup header = (ViewGroup) _banner.getParent();
        header.removeView(_banner);
        await(_libraryModel.signIn("reader@example.com", "secret"));
        assertEquals(asList(), sent());
        header.addView(_banner);
        String init = String.join("\n", sent());
        assertTrue(init, init.startsWith("_initialize authenticationService {'update':{'isUserAuthenticated':true,'userName':'reader@example.com'"));
    }

    @Test
    public void aMalformedMessageOrCallIsLoggedAndNothingIsSent() throws Exception {
        // A truncated event, an openURL without a URL, and a canOpenURL without a callbackId must
        // each send nothing back.
        _mediator.out("{\"event\":");
        assertEquals(asList(), call("configurationService", "{'method':'openURL'}"));
        assertEquals(asList(), call("configurationService", "{'method':'canOpenURL','url':'https://example.com/'}"));
        // Only warnings and errors under JS_BRIDGE are compared, so lower-level logging does not
        // affect the check.
        assertEquals(asList("Can't parse JSON data from bridge: {\"event\":",
                "Warning: the method received from javascript is not supported by native viewer", "Method not found on call action"),
                ShadowLog.getLogsForTag("JS_BRIDGE").stream().filter(item -> item.type >= Log.WARN).map(item -> item.msg).collect(Collectors.toList()));
    }

    @Test
    public void withTrackingOffNothingIsRecorded() throws Exception {
        // With the tracker off, an analytics call must leave no ANALYTICS log line.
        _trackerService.setTrackerEnabled(false);
        call("analyticsService", "{'method':'trackCustomEvent','event':{'analyticsEvent':'customEvent1','variables':{}}}");
        assertEquals(asList(), tracked());
    }

    private static List<String> tracked() {
        // Reads the Log lines that Robolectric captured under the ANALYTICS tag.
        return ShadowLog.getLogsForTag("ANALYTICS").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void displaySignInOpensNothingWhenSignedIn() throws Exception {
        // Once signed in, displaySignIn must show no dialog, so none is recorded as shown.
        await(_libraryModel.signIn("reader@example.com", "secret"));
        call("authenticationService", "{'method':'displaySignIn'}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
