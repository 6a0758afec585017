/*
 * Tests of how LibraryModel keeps its data: how an update merges the TestServer folio list into
 * the model's folio map and into the Folio DAO store, what a fresh model loads back from that
 * store, how subscriptions drive the isCurrentlySubscribed change signal, and the rule that only
 * one state-changing operation runs at a time, guarded by a ModificationKey. setUp starts the
 * server and runs one update, so each test begins with issue1, issue2 and issue3 loaded.
 * Operations are awaited with TestServer.awaitRemoved, and one test holds an update's work in a
 * collecting Executor to keep that update current.
 */
package com.gardevo.pcnetandroid.library.operation;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.TestServer;
import com.gardevo.pcnetandroid.entitlement.EntitlementService;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.model.Folio;
import com.gardevo.pcnetandroid.model.PropertyChange;
import com.gardevo.pcnetandroid.model.Subscription;
import com.gardevo.pcnetandroid.purchasing.PurchasingService;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.signal.SignalFactory;
import com.gardevo.pcnetandroid.utils.ModificationKey;
import com.gardevo.pcnetandroid.utils.concurrent.BackgroundExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

import dagger.ObjectGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LibraryDataTest {
    private ObjectGraph _graph;
    private LibraryModel _libraryModel;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        _graph = MainApplication.getApplication().getApplicationGraph();
        _libraryModel = _graph.get(LibraryModel.class);
        // This first update is what makes issue1 to issue3 exist for every test.
        TestServer.awaitRemoved(_libraryModel.update());
    }

    @Test
    public void updateAddsTheListedFoliosChangesNothingWhenTheListIsUnchangedAndDropsUnlistedOnesUnlessInstalled() throws Exception {
        Folio issue2 = _libraryModel.getFolios().get("issue2");
        assertEquals("com.pcnet.issue2", issue2.getProductId());
        assertFalse(issue2.isFree());
        // Reading through the DAO shows the update also stored the folios, not only put them in
        // the map.
        assertTrue(Folio.getDao().queryForId("issue1").isFree());
        assertEquals("com.pcnet.issue3", Folio.getDao().queryForId("issue3").getProductId());

        final List<Folio> changes = new ArrayList<Folio>();
        // One handler is added to both the add and the remove signal, so any folio dispatched by
        // either one lands in changes.
        Signal.Handler<List<Folio>> recorder = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> folios) {
                changes.addAll(folios);
            }
        };
        _libraryModel.getFolios().getAddSignal().add(recorder);
        _libraryModel.getFolios().getRemoveSignal().add(recorder);
        // An update with an unchanged list must dispatch nothing and keep the very same Folio
        // object, so unchanged entries are not replaced.
        TestServer.awaitRemoved(_libraryModel.update());
        assertEquals(Collections.emptyList(), changes);
        assertSame(issue2, _libraryModel.getFolios().get("issue2"));

        Folio issue1 = _libraryModel.getFolios().get("issue1");
        // Downloading issue1 installs it, which is what keeps it through the next update even
        // though that list omits it.
        BaseFolioDownload download = _graph.get(OperationFactory.class).createDownload(issue1);
        download.start(_graph.get(BackgroundExecutor.class));
        TestServer.awaitRemoved(download);
        // The new list holds only issue2; the returned original is written back in finally.
        String original = TestServer.writeFolioList("issue2|com.pcnet.issue2|false|Summer Issue|1\n");
        try {
            TestServer.awaitRemoved(_libraryModel.update());
            // issue1 stays because it is installed and issue3 is dropped; clone() gives a copy of
            // the map whose keys are compared.
            assertEquals(new HashSet<String>(Arrays.asList("issue1", "issue2")), _libraryModel.getFolios().clone().keySet());
            // The unlisted but installed folio stays in memory but is marked not to persist, so a
            // fresh start will drop it, as the next test shows with issue3.
            assertFalse(issue1.shouldPersist());
            // The dropped folio is also deleted from the store.
            assertNull(Folio.getDao().queryForId("issue3"));
        } finally {
            TestServer.writeFolioList(original);
        }
    }

    @Test
    public void aNewStartLoadsTheStoredFoliosAndSubscriptionsButDropsFoliosThatShouldNotPersist() throws Exception {
        TestServer.awaitRemoved(_libraryModel.subscribe("com.pcnet.yearly", new PurchasingService.PurchaseResponse()));
        // Raw SQL gives issue3 the same not-persist mark an unlisted installed folio gets.
        Folio.getDao().updateRaw("UPDATE folios SET shouldPersist = 0 WHERE id = ?", "issue3");

        // A new LibraryModel built from the graph's services and injected stands for a new start:
        // it loads from the store without running an update.
        LibraryModel restarted = new LibraryModel(_graph.get(SignalFactory.class), _graph.get(EntitlementService.class));
        _graph.inject(restarted);
        // Folios marked not to persist are left out of the map and deleted from the store, while
        // the subscription stored earlier is read back.
        assertEquals(new HashSet<String>(Arrays.asList("issue1", "issue2")), restarted.getFolios().clone().keySet());
        assertNull(Folio.getDao().queryForId("issue3"));
        assertTrue(restarted.isCurrentlySubscribed());
    }

    @Test
    public void subscribeStoresAnActiveSubscriptionUntilItGetsAnEndDate() throws Exception {
        final List<Object> subscribedChanges = new ArrayList<Object>();
        // Keeps only the new values of isCurrentlySubscribed changes, in dispatch order.
        _libraryModel.getChangedSignal().add(new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
            @Override
            public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
                for (PropertyChange<LibraryModel> change : changes) {
                    if (change.getPropertyName().equals("isCurrentlySubscribed")) {
                        subscribedChanges.add(change.getNewValue());
                    }
                }
            }
        });
        PurchasingService.PurchaseResponse purchase = new PurchasingService.PurchaseResponse();
        purchase.orderId = "order-1";
        TestServer.awaitRemoved(_libraryModel.subscribe("com.pcnet.yearly", purchase));
        assertTrue(_libraryModel.isCurrentlySubscribed());
        // The subscription is stored as exactly one row.
        assertEquals(1, Subscription.getDao().countOf());

        // Setting an end date on the stored subscription ends it straight away, with no further
        // operation, and the model reports the change: the expected list is true then false.
        _libraryModel.getSubscriptions().values().iterator().next().setEndDate(new Date());
        assertFalse(_libraryModel.isCurrentlySubscribed());
        assertEquals(Arrays.<Object>asList(true, false), subscribedChanges);
    }

    @Test
    public void onlyOneStateChangingOperationRunsAtATimeAndItsKeyEndsWithIt() throws Exception {
        // This executor collects the update's work instead of running it, so the update stays the
        // current operation.
        final List<Runnable> held = new ArrayList<Runnable>();
        LibraryUpdate update = _graph.get(OperationFactory.class).createUpdate(_libraryModel);
        update.start(new Executor() {
            @Override
            public void execute(Runnable runnable) {
                held.add(runnable);
            }
        });
        // While an operation is current, update, signIn and subscribe each return null instead of
        // starting a second one.
        assertNull(_libraryModel.update());
        assertNull(_libraryModel.signIn("reader@example.com", "secret"));
        assertNull(_libraryModel.subscribe("com.pcnet.yearly", new PurchasingService.PurchaseResponse()));
        // The test sits in the operation package, so it can read the update's _key field directly.
        ModificationKey key = update._key;
        // The current operation's key is accepted for changes to the model.
        _libraryModel.addFolios(key, new ArrayList<Folio>());

        // Running the held work finishes the update, after which its key is stale and rejected
        // with IllegalArgumentException.
        held.get(0).run();
        try {
            _libraryModel.addFolios(key, new ArrayList<Folio>());
            fail("A stale key was taken");
        } catch (IllegalArgumentException expected) {
        }
        // Once the update has ended, a new one can start again.
        assertNotNull(_libraryModel.update());
    }
}
