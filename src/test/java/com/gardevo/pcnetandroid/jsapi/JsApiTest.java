package com.gardevo.pcnetandroid.jsapi;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the banner's LibraryApiMediator as the banner page does, reading what it loads into the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class JsApiTest {
    private static final Pattern INPUT = Pattern.compile("javascript:libraryBridge\\.input\\((.*),'(_initialize|_update)'\\)", Pattern.DOTALL);

    private LibraryActivity _activity;
    private LibraryModel _libraryModel;
    private TrackerService _trackerService;
    private WebView _banner;
    private JsApiMediator _mediator;
    private String _lastUrl;
    private final List<String> _sent = new ArrayList<String>();
    private List<String> _init;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        _activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        _libraryModel = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
        TestServer.awaitRemoved(_libraryModel.getCurrentStateChangingOperation());
        ListView grid = (ListView) _activity.findViewById(R.id.cover_grid);
        _banner = (WebView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.banner);
        _mediator = (JsApiMediator) shadowOf(_banner).getJavascriptInterface(EntitlementBannerView.BRIDGE_NAME);
        _trackerService = ((LibraryApiMediator) _mediator)._analyticsApi._trackerService;
        send("{'type':'BridgeInitialized','bridgeLocation':'libraryBridge'}");
        send("{'type':'LibraryAPIReady','version':'1.1','id':'banner'}");
        _init = sent();
    }

    private void send(String event) {
        _mediator.out(("{'event':" + event + "}").replace('\'', '"'));
    }

    private List<String> call(String path, String data) throws Exception {
        send("{'type':'LibraryAPIActions','actions':[{'action':'call','path':'" + path + "','data':" + data + "}]}");
        return sent();
    }

    /**
     * Runs what waits for the UI thread task by task and returns the messages loaded since the last
     * call, each as "method path rest-of-message".
     */
    private List<String> sent() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            if (!looper.isIdle()) {
                looper.runOneTask();
            }
            String url = shadowOf(_banner).getLastLoadedUrl();
            if (url != _lastUrl) {
                _lastUrl = url;
                Matcher input = INPUT.matcher(url);
                assertTrue(url, input.matches());
                JSONArray messages = new JSONArray(input.group(1));
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    _sent.add(input.group(2) + " " + message.remove("path") + " " + message);
                }
            }
        } while (!looper.isIdle());
        List<String> sent = new ArrayList<String>(_sent);
        _sent.clear();
        return sent;
    }

    private void await(Operation<?> operation) throws Exception {
        for (int i = 0; _libraryModel.getCurrentStateChangingOperation() == operation; i++) {
            assertTrue(i < 400);
            Thread.sleep(50);
            _sent.addAll(sent());
        }
        Thread.sleep(100);
        _sent.addAll(sent());
    }

    /**
     * Writes in a later second than the server last told, so that it answers with the new list.
     */
    private static void write(File file, String text) throws Exception {
        Thread.sleep(1001 - System.currentTimeMillis() % 1000);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void theReadyPageIsInitializedWithEachServicesData() {
        assertEquals(8, _init.size());
        assertEquals("_initialize authenticationService {\"update\":{\"isUserAuthenticated\":false,\"userName\":\"\",\"token\":\"\"}}", _init.get(0));
        for (String id : new String[] {"issue1", "issue2", "issue3"}) {
            assertTrue(_init.get(1), _init.get(1).startsWith("_initialize libraryService {\"update\":{\"folioMap\":[") && _init.get(1).contains("\"id\":\"" + id + "\""));
        }
        assertEquals(Arrays.asList("_initialize transactionService {}", "_initialize dialogService {}"), _init.subList(2, 4));
        assertTrue(_init.get(4), _init.get(4).startsWith("_initialize deviceService {\"update\":{\"deviceId\":") && _init.get(4).contains("\"isOnline\":true"));
        assertTrue(_init.get(5), _init.get(5).startsWith("_initialize configurationService {\"update\":{\"applicationID\":\"com.gardevo.pcnetandroid\""));
        assertEquals("_initialize analyticsService {}", _init.get(6));
        assertEquals("_initialize settingsService {\"update\":{\"analytics\":{\"update\":{\"isEnabled\":true,\"isSupported\":true}}}}", _init.get(7));
    }

    @Test
    public void actionsSignInAnswerCanOpenUrlTrackAndOpenTheSettings() throws Exception {
        assertEquals(Arrays.asList(), call("authenticationService", "{'method':'displaySignIn'}"));
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertEquals(_activity.getString(R.string.sign_in), shadowOf(form).getTitle().toString());

        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(_activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(_activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        assertEquals(Arrays.asList("_update configurationService {\"update\":{\"callbackId\":\"c1\",\"urlCanBeOpened\":true}}"),
                call("configurationService", "{'method':'canOpenURL','url':'https://example.com/','callbackId':'c1'}"));
        assertEquals(Arrays.asList("_update configurationService {\"update\":{\"callbackId\":\"c2\",\"urlCanBeOpened\":false}}"),
                call("configurationService", "{'method':'canOpenURL','url':'unknown://x','callbackId':'c2'}"));

        call("analyticsService", "{'method':'trackPurchaseStart','event':{'variables':{'productId':'com.pcnet.issue2','entitlementCategory':'single'}}}");
        call("analyticsService", "{'method':'trackPurchaseComplete','event':{'variables':{'productId':'com.pcnet.issue2','purchasePrice':'1.99'}}}");
        call("analyticsService", "{'method':'trackCustomEvent','event':{'analyticsEvent':'customEvent3','variables':{'stackId':'s1'}}}");
        List<String> events = _trackerService.getTrackedEvents();
        assertEquals(3, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("FOLIO_PURCHASE_START purchaseType=SINGLE productId=com.pcnet.issue2 "));
        assertTrue(events.get(1), events.get(1).startsWith("FOLIO_PURCHASE_COMPLETE purchaseType=UNKNOWN productId=com.pcnet.issue2 ")
                && events.get(1).contains(" purchasePrice=1.99 "));
        assertTrue(events.get(2), events.get(2).startsWith("CUSTOM_EVENT3 ") && events.get(2).contains(" stackId=s1 "));

        assertEquals(Arrays.asList(), call("settingsService", "{'method':'displaySettingsDialog'}"));
        assertEquals(SettingsActivity.class.getName(), shadowOf(_activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void foliosSignInNetworkAndTheAnalyticsSwitchArePushed() throws Exception {
        File folios = new File(TestServer.start(), "folios.txt");
        String listed = new String(Files.readAllBytes(folios.toPath()), "UTF-8");
        try {
            write(folios, listed.replaceAll("(?m)^issue3\\|.*\\n", ""));
            await(_libraryModel.update());
        } finally {
            write(folios, listed);
        }
        await(_libraryModel.update());
        await(_libraryModel.signIn("reader@example.com", "secret"));
        await(_libraryModel.signOut());
        ConnectivityManager connectivityManager = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivityManager.getActiveNetworkInfo();
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        MainApplication.getAppContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        _sent.addAll(sent());
        shadowOf(connectivityManager).setActiveNetworkInfo(online);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0).performClick();
        String all = String.join("\n", sent()) + "\n";

        assertTrue(all, all.contains("_update libraryService.folioMap {\"remove\":[\"issue3\"]}\n"));
        assertTrue(all, all.contains("_update libraryService.folioMap {\"add\":[{\"id\":\"issue3\""));
        assertTrue(all, all.matches("(?s).*_update libraryService.folioMap\\['issue2'] \\{\"update\":\\{[^\n]*\"entitlementType\":\"purchase\".*"));
        assertTrue(all, all.contains("_update authenticationService {\"update\":{\"isUserAuthenticated\":true,\"userName\":\"reader@example.com\",\"token\":\""));
        assertTrue(all, all.contains("_update authenticationService {\"update\":{\"isUserAuthenticated\":false,\"userName\":\"\",\"token\":\"\"}}\n"));
        assertTrue(all, all.contains("_update authenticationService {\"update\":{\"token\":\"\"}}\n"));
        assertTrue(all, all.contains("_update deviceService {\"update\":{\"networkType\":\"UNKNOWN\",\"isOnline\":false}}\n"));
        assertTrue(all, all.endsWith("_update settingsService.analytics {\"update\":{\"isEnabled\":false}}\n"));
    }
}
