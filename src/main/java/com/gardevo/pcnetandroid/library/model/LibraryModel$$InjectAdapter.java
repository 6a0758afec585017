package com.gardevo.pcnetandroid.library.model;

import com.gardevo.pcnetandroid.auth.AuthenticationProvider;
import com.gardevo.pcnetandroid.configuration.SettingsService;
import com.gardevo.pcnetandroid.library.operation.OperationFactory;
import com.gardevo.pcnetandroid.model.FolioFactory;
import com.gardevo.pcnetandroid.persistence.PersistenceManager;
import com.gardevo.pcnetandroid.signal.SignalFactory;
import com.gardevo.pcnetandroid.utils.AssetUtils;
import com.gardevo.pcnetandroid.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an injectable class' members.
 *
 * <p>Implements the basic {@link Binding} methods ({@code get()}, {@code injectMembers},
 * {@code attach()} and {@code getDependencies()}). The members injector contains fields that
 * reference the corresponding constructor parameter and field bindings, and the code to satisfy
 * a members injection request.
 */
public final class LibraryModel$$InjectAdapter extends Binding<LibraryModel> implements MembersInjector<LibraryModel>, Provider<LibraryModel> {
  /**
   * The two constructor parameters have bindings separate from the field bindings, even where a
   * type repeats, as SignalFactory does.
   */
  private Binding<SignalFactory> _parameterSignalFactoryBinding;
  private Binding<AuthenticationProvider> _parameterAuthenticationProviderBinding;
  private Binding<PersistenceManager> _persistenceManagerBinding;
  private Binding<OperationFactory> _operationFactoryBinding;
  private Binding<BackgroundExecutor> _executorBinding;
  private Binding<SignalFactory> _signalFactoryBinding;
  private Binding<FolioFactory> _folioFactoryBinding;
  private Binding<AssetUtils> _assetUtilsBinding;
  private Binding<SettingsService> _settingsServiceBinding;

  public LibraryModel$$InjectAdapter() {
    // true marks the binding as a singleton, matching @Singleton on LibraryModel.
    super("com.gardevo.pcnetandroid.library.model.LibraryModel", "members/com.gardevo.pcnetandroid.library.model.LibraryModel", true, LibraryModel.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key must be the fully qualified type name. SignalFactory is requested twice, once for
    // the constructor parameter and once for the field.
    _parameterSignalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.gardevo.pcnetandroid.signal.SignalFactory", LibraryModel.class);
    _parameterAuthenticationProviderBinding = (Binding<AuthenticationProvider>) linker.requestBinding("com.gardevo.pcnetandroid.auth.AuthenticationProvider", LibraryModel.class);
    _persistenceManagerBinding = (Binding<PersistenceManager>) linker.requestBinding("com.gardevo.pcnetandroid.persistence.PersistenceManager", LibraryModel.class);
    _operationFactoryBinding = (Binding<OperationFactory>) linker.requestBinding("com.gardevo.pcnetandroid.library.operation.OperationFactory", LibraryModel.class);
    _executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.gardevo.pcnetandroid.utils.concurrent.BackgroundExecutor", LibraryModel.class);
    _signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.gardevo.pcnetandroid.signal.SignalFactory", LibraryModel.class);
    _folioFactoryBinding = (Binding<FolioFactory>) linker.requestBinding("com.gardevo.pcnetandroid.model.FolioFactory", LibraryModel.class);
    _assetUtilsBinding = (Binding<AssetUtils>) linker.requestBinding("com.gardevo.pcnetandroid.utils.AssetUtils", LibraryModel.class);
    _settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("com.gardevo.pcnetandroid.configuration.SettingsService", LibraryModel.class);
  }
  
  /**
   * Used internally to retrieve a list of dependencies of
   * the class, so that they can be injected, constructed, and
   * assembled into a runnable creation of the class.
   * 
   * @param getBindings set of dependencies for constructor.
   * @param injectMembersBindings set of dependencies for members.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor parameters go into getBindings and injected fields into injectMembersBindings;
    // the first set must be ready before the object can be built.
    getBindings.add(_parameterSignalFactoryBinding);
    getBindings.add(_parameterAuthenticationProviderBinding);
    injectMembersBindings.add(_persistenceManagerBinding);
    injectMembersBindings.add(_operationFactoryBinding);
    injectMembersBindings.add(_executorBinding);
    injectMembersBindings.add(_signalFactoryBinding);
    injectMembersBindings.add(_folioFactoryBinding);
    injectMembersBindings.add(_assetUtilsBinding);
    injectMembersBindings.add(_settingsServiceBinding);
  }

  /**
   * Returns a fully injected instance of the class.
   */
  @Override
  public LibraryModel get() {
    // The constructor registers with the authentication provider before any field is injected, so
    // code in the constructor must not use injected fields.
    LibraryModel result = new LibraryModel(_parameterSignalFactoryBinding.get(), _parameterAuthenticationProviderBinding.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@literal @}{@code Inject} annotated fields in the
   * given instance, satisfying dependencies.
   */
  @Override
  public void injectMembers(LibraryModel object) {
    // Requires attach to have run first. Each field is assigned on its own, so their order does
    // not matter.
    object._persistenceManager = _persistenceManagerBinding.get();
    object._operationFactory = _operationFactoryBinding.get();
    object._executor = _executorBinding.get();
    object._signalFactory = _signalFactoryBinding.get();
    object._folioFactory = _folioFactoryBinding.get();
    object._assetUtils = _assetUtilsBinding.get();
    object._settingsService = _settingsServiceBinding.get();
  }

}
