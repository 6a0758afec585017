/*
 * Signs the user out and brings folio entitlement data in line with the signed-out state. After
 * logout, one path cancels downloads and removes every uninstalled folio. The other cancels paid
 * downloads, then, when online, fetches entitlements and rewrites each product-id folio's
 * entitlement fields, blanking folios with no match. Offline or on an EntitlementException, only
 * folios whose entitlement type is "integrator" are cleared. All folio changes go through
 * updateWith with _key, and changes are saved with the library model's persist.
 */
package com.gardevo.pcnetandroid.library.operation;

import com.gardevo.pcnetandroid.auth.AuthenticationProvider;
import com.gardevo.pcnetandroid.configuration.SettingsService;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.entitlement.Entitlement;
import com.gardevo.pcnetandroid.entitlement.EntitlementService;
import com.gardevo.pcnetandroid.entitlement.exceptions.EntitlementException;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.model.Folio;
import com.gardevo.pcnetandroid.model.vo.FolioDescriptor;
import com.gardevo.pcnetandroid.persistence.PersistenceManager;
import com.gardevo.pcnetandroid.utils.NetworkUtils;
import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class SignOut extends Operation<Void> {
	protected SignOut() {
		super(true);
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		// The injected library model becomes this operation's owner.
		setOwner(_libraryModel);
	}

	@Override
	protected void doWork() throws Throwable {
		// Logout runs first, so the entitlements fetched below are requested after the session has
		// ended.
		_authenticationProvider.logout();
		if(_settingsService.isAdobeContentViewer()) {
			doWorkForAdobeContentViewer();

		} else {
			boolean shouldPersistLibrary = false;

			// A HashMultimap keeps several folios under one product id; folios with a null or
			// empty product id are never added, so this path never updates them.
			Multimap<String, Folio> pendingFolios = HashMultimap.create();
			for(Folio folio : _libraryModel.getFolios().values()) {
				if(Strings.isNullOrEmpty(folio.getProductId()) == false) {
					pendingFolios.put(folio.getProductId(), folio);
					// Only paid folios that are downloading and have an entitlement type lose
					// their download, and only when that download is a BaseFolioDownload.
					if(folio.isFree() == false && folio.isDownloading() && folio.getEntitlementType() != null) {
						Operation currentStateChangingOperation = folio.getCurrentStateChangingOperation();
						if(currentStateChangingOperation != null && currentStateChangingOperation instanceof BaseFolioDownload) {
							currentStateChangingOperation.cancel();
						}
					}
				}
			}

			if(_networkUtils.isOnline()) {
				// tracks updates made from the fetched entitlements; persisted within the try block
				boolean foliosUpdated = false;
				try {
					List<Entitlement> entitlements = _entitlementService.getEntitlements();
					// A null list leaves every folio unchanged and persists nothing.
					if(entitlements != null) {
						for(Entitlement entitlement : entitlements) {
							// Multimap.get returns an empty collection, not null, for a product id
							// with no folios.
							Collection<Folio> folios = pendingFolios.get(entitlement.productId);
							if(folios.isEmpty() == false) {
								for(Folio folio : folios) {
									FolioDescriptor descriptor = new FolioDescriptor();
									descriptor.id = folio.getId();
									descriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
									descriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
									descriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
									// The |= keeps the flag true once any single update reports a
									// change.
									foliosUpdated |= folio.updateWith(_key, descriptor);
								}

								// Dropping matched ids leaves only unentitled folios for the loop
								// below; with folios A (p1) and B (p2) and entitlements [p1], A
								// gets p1's fields and B gets an empty entitlement type.
								pendingFolios.removeAll(entitlement.productId);
							} else {
								DpsLog.e(DpsLogCategory.AUTHENTICATION, "A pending update for folio with product id %s " + "could not complete because the folio could not be found.",
										entitlement.productId);
							}
						}

						for(Folio folio : pendingFolios.values()) {
							FolioDescriptor descriptor = new FolioDescriptor();
							descriptor.id = folio.getId();
							descriptor.entitlementType = "";
							foliosUpdated |= folio.updateWith(_key, descriptor);
						}

						// Persisting here keeps shouldPersistLibrary false on success, so the
						// library is not saved twice.
						if(foliosUpdated) {
							_libraryModel.persist();
						}
					}
				} catch(EntitlementException exception) {
					DpsLog.e(DpsLogCategory.AUTHENTICATION, exception, "exception while trying to get entitlements.");

					// An exception after some updates still saves them, because foliosUpdated may
					// already be true.
					if(clearIntegratorEntitlements(pendingFolios.values()) || foliosUpdated) {
						shouldPersistLibrary = true;
					}
				}
			} else {
				if(clearIntegratorEntitlements(pendingFolios.values())) {
					shouldPersistLibrary = true;
				}
			}

			if(shouldPersistLibrary) {
				_libraryModel.persist();
			}

		}
	}

	/**
	 * Each folio's pending BaseFolioDownload is cancelled; installed folios stay in the library.
	 */
	private void doWorkForAdobeContentViewer() throws Throwable {
		List<Folio> folioCollection = new ArrayList<Folio>();
		for(Folio folio : _libraryModel.getFolios().values()) {
			Operation folioOperation = folio.getCurrentStateChangingOperation();
			if(folioOperation instanceof BaseFolioDownload) {
				folioOperation.cancel();
			}
			if(folio.isInstalled() == false) {
				folioCollection.add(folio);
			}
		}

		if(folioCollection.size() > 0) {
			// Folios are removed from the model and the model is persisted before each removed
			// folio's own data is unpersisted.
			_libraryModel.removeFolios(_key, folioCollection);

			// save to disk
			_libraryModel.persist();
			for(Folio folioToUnpersist : folioCollection) {
				folioToUnpersist.unpersist();
			}
		}
	}

	private boolean clearIntegratorEntitlements(Collection<Folio> folios) {
		boolean shouldPersistLibrary = false;
		for(Folio folio : folios) {
			// Calling equals on the literal also handles a null entitlement type.
			if("integrator".equals(folio.getEntitlementType())) {
				FolioDescriptor descriptor = new FolioDescriptor();
				descriptor.id = folio.getId();
				descriptor.entitlementType = "";
				shouldPersistLibrary |= folio.updateWith(_key, descriptor);
			}
		}
		return shouldPersistLibrary;
	}

	@Inject AuthenticationProvider _authenticationProvider;
	@Inject EntitlementService _entitlementService;
	@Inject LibraryModel _libraryModel;
	@Inject NetworkUtils _networkUtils;
	@Inject PersistenceManager _persistenceManager;
	@Inject SettingsService _settingsService;
}
