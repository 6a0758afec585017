/*
 * Tests of sign-in and sign-out through LibraryModel and EntitlementService: signed-in state, user
 * name and token, the entitlement types written onto folios both in memory and in the store, and
 * what the user sees through the sign-in dialog and toasts. setUp starts the TestServer, takes the
 * services from the application graph and runs an update so issue1 to issue3 exist. Settings under
 * Endpoints/ choose the entitlement version and endpoint, and tests that change them restore them.
 * Some tests hold an operation with an executor that never runs its work, to check behaviour while
 * it stays current.
 */
package com.gardevo.pcnetandroid.library.operation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gardevo.pcnetandroid.LibraryActivity;
import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.R;
import com.gardevo.pcnetandroid.TestServer;
import com.gardevo.pcnetandroid.configuration.SettingsService;
import com.gardevo.pcnetandroid.entitlement.EntitlementService;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.model.Folio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dagger.ObjectGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInOutTest {
    private ObjectGraph _graph;
    private LibraryModel _libraryModel;
    private EntitlementService _entitlementService;
    private SettingsService _settingsService;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        _graph = MainApplication.getApplication().getApplicationGraph();
        _libraryModel = _graph.get(LibraryModel.class);
        _entitlementService = _graph.get(EntitlementService.class);
        _settingsService = _graph.get(SettingsService.class);
        TestServer.awaitRemoved(_libraryModel.update());
    }

    private void signIn(String emailAddress, String password) throws Exception {
        TestServer.awaitRemoved(_libraryModel.signIn(emailAddress, password));
    }

    private String entitlementType(String folioId) throws Exception {
        // Asserts that the in-memory folio and its stored row agree before returning the type, so
        // each entitlement check also checks persistence.
        assertEquals(_libraryModel.getFolios().get(folioId).getEntitlementType(), Folio.getDao().queryForId(folioId).getEntitlementType());
        return _libraryModel.getFolios().get(folioId).getEntitlementType();
    }

    @Test
    public void signingInWithAKnownAccountByEitherVersionKeepsItAndWritesItsEntitlementsOntoTheFolios() throws Exception {
        final List<Object> changes = new ArrayList<Object>();
        // Both signals write into one list so the order of token and authentication changes can be
        // checked.
        _entitlementService.getAuthenticationChangedSignal().add(isSignedIn -> changes.add(isSignedIn));
        _entitlementService.getTokenChangedSignal().add(token -> changes.add(token != null ? "token" : "no token"));
        // The same account signs in through entitlement version 2 and then version 1, each
        // followed by a sign-out.
        for (String version : new String[] {"2", "1"}) {
            _settingsService.setString("Endpoints/DirectEntitlementVersion", version);
            signIn("reader@example.com", "secret");
            assertTrue(_libraryModel.isSignedIn());
            assertEquals("reader@example.com", _entitlementService.getUserName());
            assertNotNull(_entitlementService.getToken());
            assertEquals("purchase", entitlementType("issue2"));
            TestServer.awaitRemoved(_libraryModel.signOut());
            // Signing out clears the purchase entitlement to an empty string, both in memory and
            // in the store.
            assertEquals("", entitlementType("issue2"));
        }
        // Per round the token is set before authentication turns true, and cleared before it turns
        // false.
        assertEquals(Arrays.<Object>asList("token", true, "no token", false, "token", true, "no token", false), changes);
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldSignsNobodyInAndTheUserIsTold() throws Exception {
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // Waits for the operation the activity started, so the sign-in below is not refused as
        // busy.
        TestServer.awaitRemoved(_libraryModel.getCurrentStateChangingOperation());
        final List<String> errors = new ArrayList<String>();
        // A finished SignIn shows up as the old value of a model change; the error message of each
        // one is collected.
        _libraryModel.getChangedSignal().add(changes -> changes.stream().filter(change -> change.getOldValue() instanceof SignIn)
                .forEach(change -> errors.add(((SignIn) change.getOldValue()).getError().getMessage())));
        for (String password : new String[] {"wrong", ""}) {
            // The previous toast is kept so the wait below can spot a new one.
            final Toast previousToast = ShadowToast.getLatestToast();
            activity.showAuthentication();
            AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
            // The form's view holds the email field first and the password field second.
            LinearLayout fields = (LinearLayout) shadowOf(form).getView();
            ((EditText) fields.getChildAt(0)).setText("reader@example.com");
            ((EditText) fields.getChildAt(1)).setText(password);
            form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A new toast marks that the sign-in attempt has finished.
            TestServer.await(() -> ShadowToast.getLatestToast() != previousToast);

            assertFalse(_libraryModel.isSignedIn());
            // A wrong password and an empty one both give the same failure message.
            assertEquals(activity.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
        }
        // The empty field is refused before any request is made.
        assertEquals(Arrays.asList("Sign in refused: 401 InvalidCredentials", "Sign in refused: -1 null"), errors);
    }

    @Test
    public void anAcceptedPasswordSignsInEvenWhenTheEntitlementsCannotBeRead() throws Exception {
        // addOnce blanks the entitlement endpoint as soon as a token arrives, so the password is
        // accepted but the entitlements can't be read.
        _entitlementService.getTokenChangedSignal().addOnce(token -> _settingsService.setString("Endpoints/DirectEntitlement", ""));
        SignIn signIn = _libraryModel.signIn("reader@example.com", "secret");
        TestServer.awaitRemoved(signIn);
        // No error is kept on the operation even though reading the entitlements could not
        // succeed.
        assertNull(signIn.getError());
        assertTrue(_libraryModel.isSignedIn());
    }

    @Test
    public void signingOutWhileASignInRunsTellsTheUserToWait() throws Exception {
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        TestServer.awaitRemoved(_libraryModel.getCurrentStateChangingOperation());
        // This executor drops the work, so the sign-in never runs and stays the current operation.
        _graph.get(OperationFactory.class).createSignIn("reader@example.com", "secret", null).start(runnable -> { });
        // Choosing sign out from the menu while that sign-in is current only shows the busy toast.
        shadowOf(activity).clickMenuItem(R.string.sign_out);
        assertEquals(activity.getString(R.string.busy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signingOutOfflineOrWithoutTheEntitlementServerClearsOnlyIntegratorEntitlements() throws Exception {
        // Round one signs out with no active network, round two with the entitlement endpoint set
        // to another URL.
        for (boolean offline : new boolean[] {true, false}) {
            signIn("partner@example.com", "secret3");
            // This account's entitlement to issue3 is of type integrator.
            assertEquals("integrator", entitlementType("issue3"));
            String endpoint = _settingsService.getString("Endpoints/DirectEntitlement");
            ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = connectivityManager.getActiveNetworkInfo();
            if (offline) {
                shadowOf(connectivityManager).setActiveNetworkInfo(null);
            } else {
                _settingsService.setString("Endpoints/DirectEntitlement", "http://localhost:1/entitlement");
            }
            TestServer.awaitRemoved(_libraryModel.signOut());
            assertFalse(_libraryModel.isSignedIn());
            // Only the integrator entitlement is cleared; issue2 keeps its purchase entitlement.
            assertEquals("", entitlementType("issue3"));
            assertEquals("purchase", entitlementType("issue2"));
            // Network and endpoint are put back so the next round and later tests start online.
            shadowOf(connectivityManager).setActiveNetworkInfo(online);
            _settingsService.setString("Endpoints/DirectEntitlement", endpoint);
        }
    }

    @Test
    public void aContentViewerSigningOutRemovesTheFoliosThatAreNotInstalled() throws Exception {
        Folio issue1 = _libraryModel.getFolios().get("issue1");
        BaseFolioDownload download = _graph.get(OperationFactory.class).createDownload(issue1);
        // This executor runs the download on the calling thread, so issue1 is installed before the
        // setting changes.
        download.start(runnable -> runnable.run());
        // With ContentViewer on, sign-out removes the folios that are not installed.
        _settingsService.setString("ContentViewer", "true");
        TestServer.awaitRemoved(_libraryModel.signOut());
        // Only the installed issue1 is left, in the map and as the single stored row.
        assertEquals(Collections.singleton("issue1"), _libraryModel.getFolios().clone().keySet());
        assertEquals(1, Folio.getDao().countOf());
    }

    @Test
    public void aSignOutAskedForDuringALibraryUpdateWaitsUntilTheUpdateIsRemoved() throws Exception {
        signIn("reader@example.com", "secret");
        final List<Runnable> held = new ArrayList<Runnable>();
        LibraryUpdate update = _graph.get(OperationFactory.class).createUpdate(_libraryModel);
        // Collecting the work keeps this update current and unrun.
        update.start(held::add);
        // Signing out during the update returns null and cancels the update, and the user stays
        // signed in for now.
        assertNull(_libraryModel.signOut());
        assertTrue(update.isCancelled());
        assertTrue(_libraryModel.isSignedIn());

        // Running the held work lets the cancelled update end, after which the deferred sign-out
        // runs and is awaited as the new current operation.
        held.get(0).run();
        TestServer.awaitRemoved(_libraryModel.getCurrentStateChangingOperation());
        assertFalse(_libraryModel.isSignedIn());
        assertEquals("", entitlementType("issue2"));
    }
}
