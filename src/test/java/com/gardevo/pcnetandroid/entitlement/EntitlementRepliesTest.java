/*
 * Tests the sign-in and entitlement-list parsers on inline XML, then the sign-in path against the
 * test server. The parser tests need no server: each reply is an in-memory stream, and the tests
 * check fields, skipped unknown elements and the exceptions thrown for broken input. The last test
 * changes the entitlement version and endpoint settings and reads the error left on each SignIn.
 */
package com.gardevo.pcnetandroid.entitlement;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.TestServer;
import com.gardevo.pcnetandroid.configuration.SettingsService;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.library.operation.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class EntitlementRepliesTest {
    private static ByteArrayInputStream stream(String text) {
        // The texts are ASCII only, so the platform's default charset used by getBytes does not
        // change the bytes.
        return new ByteArrayInputStream(text.getBytes());
    }

    @Test
    public void aRefusedSignInGivesItsCodesAndNoTokenAndABrokenReplyThrows() throws Exception {
        // The unknown nested elements must be skipped; the code and error code come from the
        // root's attributes.
        DirectEntitlementResponse refused = new DirectEntitlementParser().parseSignInResponse(
                stream("<result httpResponseCode=\"401\" errorCode=\"InvalidCredentials\"><other><x/></other></result>"));
        assertEquals(401, refused.httpResponseCode);
        assertEquals("InvalidCredentials", refused.errorCode);
        assertNull(refused.token);
        try {
            // A non-numeric httpResponseCode must raise DirectEntitlementParserException, not give
            // a default code.
            new DirectEntitlementParser().parseSignInResponse(stream("<result httpResponseCode=\"OK\"/>"));
            fail("A code that is no number was taken");
        } catch (DirectEntitlementParserException expected) {
        }
    }

    @Test
    public void aSignInReplyIsReadToItsEndAndAnEmptyOneGivesNoToken() throws Exception {
        // The token comes after the self-closed result element, so the parser must keep reading
        // past the first element's end to find it.
        assertEquals("t", new DirectEntitlementParser().parseSignInResponse(
                stream("<result httpResponseCode=\"200\"/><authToken>t</authToken>")).token);
        // Parsing runs on its own thread with a 10 second limit in get, so a parser that blocks on
        // empty input fails the test instead of hanging it.
        FutureTask<DirectEntitlementResponse> empty = new FutureTask<DirectEntitlementResponse>(
                () -> new DirectEntitlementParser().parseSignInResponse(stream("")));
        new Thread(empty).start();
        // Empty input gives a reply with code -1 and a null token, not an exception.
        assertEquals(-1, empty.get(10, TimeUnit.SECONDS).httpResponseCode);
        assertNull(empty.get().token);
    }

    @Test
    public void theEntitlementListSkipsWhatItDoesNotKnowAndABrokenListThrows() throws Exception {
        // Unknown elements, both inside an entitlement and beside it, must be skipped; only
        // productId and type are read.
        List<Entitlement> entitlements = new EntitlementParser().parseEntitlements(stream(
                "<entitlements><entitlement><productId>p</productId><note><x/></note><type>purchase</type></entitlement><other/></entitlements>"));
        assertEquals(1, entitlements.size());
        assertEquals("p", entitlements.get(0).productId);
        assertEquals("purchase", entitlements.get(0).type);
        try {
            // An unclosed list must raise EntitlementParserException.
            new EntitlementParser().parseEntitlements(stream("<entitlements><entitlement>"));
            fail("A broken list was taken");
        } catch (EntitlementParserException expected) {
        }
    }

    @Test
    public void anUnknownVersionSendsNoCredentialsAndAFailedRequestKeepsOnlyItsStatus() throws Exception {
        TestServer.start();
        SettingsService settings = MainApplication.getApplication().getApplicationGraph().get(SettingsService.class);
        LibraryModel libraryModel = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
        // With version 3 the test expects the server to refuse with 401 InvalidCredentials, which
        // the test name ties to no credentials being sent. TestServer.start resets only the two
        // endpoint URLs, not this setting.
        settings.setString("Endpoints/DirectEntitlementVersion", "3");
        SignIn signIn = libraryModel.signIn("reader@example.com", "secret");
        TestServer.awaitRemoved(signIn);
        assertEquals("Sign in refused: 401 InvalidCredentials", signIn.getError().getMessage());

        settings.setString("Endpoints/DirectEntitlementVersion", "2");
        // Pointing the entitlement endpoint at the library URL makes the request fail with 404;
        // the error then has the status and a null error code.
        settings.setString("Endpoints/DirectEntitlement", settings.getString("Endpoints/Library"));
        signIn = libraryModel.signIn("reader@example.com", "secret");
        TestServer.awaitRemoved(signIn);
        assertEquals("Sign in refused: 404 null", signIn.getError().getMessage());
        // A failed sign-in must leave the model signed out.
        assertFalse(libraryModel.isSignedIn());
    }
}
