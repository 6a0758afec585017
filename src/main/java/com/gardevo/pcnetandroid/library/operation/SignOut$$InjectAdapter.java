package com.gardevo.pcnetandroid.library.operation;

import com.gardevo.pcnetandroid.auth.AuthenticationProvider;
import com.gardevo.pcnetandroid.configuration.SettingsService;
import com.gardevo.pcnetandroid.entitlement.EntitlementService;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.persistence.PersistenceManager;
import com.gardevo.pcnetandroid.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<SignOut>} that knows how to inject
 * instances of {@code SignOut} and satisfy {@code MembersInjector<SignOut>}
 * and {@code Provider<SignOut>}. Since "this" implements the interfaces,
 * member injections and dependencies must be in this class.
 */
public final class SignOut$$InjectAdapter extends Binding<SignOut> implements
		MembersInjector<SignOut>, Provider<SignOut> {
	private Binding<AuthenticationProvider> _authenticationProvider;
	private Binding<EntitlementService> _entitlementService;
	private Binding<LibraryModel> _libraryModel;
	private Binding<NetworkUtils> _networkUtils;
	private Binding<PersistenceManager> _persistenceManager;
	private Binding<SettingsService> _settingsService;
	private Binding<Operation> supertypeBinding;

	public SignOut$$InjectAdapter() {
		// The arguments are the provide key, the members key, false for not a singleton, and the
		// requiring class. Each get() therefore builds a new SignOut.
		super("com.gardevo.pcnetandroid.library.operation.SignOut", "members/com.gardevo.pcnetandroid.library.operation.SignOut", false, SignOut.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@Override
	public void attach(Linker linker) {
		_authenticationProvider = (Binding<AuthenticationProvider>) linker
				.requestBinding("com.gardevo.pcnetandroid.auth.AuthenticationProvider", SignOut.class);
		_entitlementService = (Binding<EntitlementService>) linker
				.requestBinding("com.gardevo.pcnetandroid.entitlement.EntitlementService", SignOut.class);
		_libraryModel = (Binding<LibraryModel>) linker
				.requestBinding("com.gardevo.pcnetandroid.library.model.LibraryModel", SignOut.class);
		_networkUtils = (Binding<NetworkUtils>) linker
				.requestBinding("com.gardevo.pcnetandroid.utils.NetworkUtils", SignOut.class);
		_persistenceManager = (Binding<PersistenceManager>) linker
				.requestBinding("com.gardevo.pcnetandroid.persistence.PersistenceManager", SignOut.class);
		_settingsService = (Binding<SettingsService>) linker
				.requestBinding("com.gardevo.pcnetandroid.configuration.SettingsService", SignOut.class);
		// The members-only binding for Operation injects the superclass's fields. The trailing
		// flags let that binding have no injectable members and treat it as library code.
		supertypeBinding = (Binding<Operation>) linker
				.requestBinding("members/com.gardevo.pcnetandroid.library.operation.Operation", SignOut.class, false, true);
	}

	/**
	 * Used internally to collect dependencies.
	 * Parameter "getBindings" is a collection of {@code Binding} to populate with instances to be
	 *     passed to the constructor.
	 * Parameter "injectMembersBindings" is a collection of {@code Binding} to populate with
	 *     instances to be passed to {@code ClassName#injectMembers(ClassName)}.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
								Set<Binding<?>> injectMembersBindings) {
		// Every binding goes to injectMembersBindings and none to getBindings, because SignOut's
		// constructor takes no arguments.
		injectMembersBindings.add(_authenticationProvider);
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(_libraryModel);
		injectMembersBindings.add(_networkUtils);
		injectMembersBindings.add(_persistenceManager);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(supertypeBinding);
	}

	@Override
	public SignOut get() {
		// Calls the protected constructor, which is reachable only because the adapter is in the
		// same package.
		SignOut result = new SignOut();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(SignOut object) {
		// Each key requested in attach must name the same type as the field it fills here.
		object._authenticationProvider = _authenticationProvider.get();
		object._entitlementService = _entitlementService.get();
		object._libraryModel = _libraryModel.get();
		object._networkUtils = _networkUtils.get();
		object._persistenceManager = _persistenceManager.get();
		object._settingsService = _settingsService.get();
		// The superclass members are injected after SignOut's own fields.
		supertypeBinding.injectMembers(object);
	}
}
