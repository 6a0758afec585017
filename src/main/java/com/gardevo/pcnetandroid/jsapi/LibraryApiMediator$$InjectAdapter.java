/*
 * Fills the eight service fields of a LibraryApiMediator and then the fields inherited from
 * JsApiMediator. With no provide key, the graph only injects into mediators constructed with a
 * WebView elsewhere. attach resolves one binding per service type plus the superclass members
 * binding, getDependencies lists all of them as members dependencies, and injectMembers assigns
 * the services before delegating to the superclass binding.
 */
package com.gardevo.pcnetandroid.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LibraryApiMediator$$InjectAdapter extends Binding<LibraryApiMediator> implements MembersInjector<LibraryApiMediator> {
  private Binding<AuthenticationApi> _authenticationApi;
  private Binding<LibraryApi> _libraryApi;
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<SettingsApi> _settingsApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  /**
   * Through this binding the inherited ThreadUtils field is injected, so one inject call covers
   * the whole mediator.
   */
  private Binding<JsApiMediator> supertype;

  public LibraryApiMediator$$InjectAdapter() {
    super(null, "members/com.gardevo.pcnetandroid.jsapi.LibraryApiMediator", false, com.gardevo.pcnetandroid.jsapi.LibraryApiMediator.class);
  }

  @Override
  public void attach(Linker linker) {
    _authenticationApi = (Binding<AuthenticationApi>) linker.requestBinding("com.gardevo.pcnetandroid.jsapi.AuthenticationApi", com.gardevo.pcnetandroid.jsapi.LibraryApiMediator.class);
    _libraryApi = (Binding<LibraryApi>) linker.requestBinding("com.gardevo.pcnetandroid.jsapi.LibraryApi", com.gardevo.pcnetandroid.jsapi.LibraryApiMediator.class);
    _transactionApi = (Binding<TransactionApi>) linker.requestBinding("com.gardevo.pcnetandroid.jsapi.TransactionApi", com.gardevo.pcnetandroid.jsapi.LibraryApiMediator.class);
    _dialogApi = (Binding<DialogApi>) linker.requestBinding("com.gardevo.pcnetandroid.jsapi.DialogApi", com.gardevo.pcnetandroid.jsapi.LibraryApiMediator.class);
    _deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.gardevo.pcnetandroid.jsapi.DeviceApi", com.gardevo.pcnetandroid.jsapi.LibraryApiMediator.class);
    _settingsApi = (Binding<SettingsApi>) linker.requestBinding("com.gardevo.pcnetandroid.jsapi.SettingsApi", com.gardevo.pcnetandroid.jsapi.LibraryApiMediator.class);
    _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("com.gardevo.pcnetandroid.jsapi.ConfigurationApi", com.gardevo.pcnetandroid.jsapi.LibraryApiMediator.class);
    _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("com.gardevo.pcnetandroid.jsapi.AnalyticsApi", com.gardevo.pcnetandroid.jsapi.LibraryApiMediator.class);
    // False and true mark the superclass binding as not required to have injections and as a
    // library binding.
    supertype = (Binding<JsApiMediator>) linker.requestBinding("members/com.gardevo.pcnetandroid.jsapi.JsApiMediator", com.gardevo.pcnetandroid.jsapi.LibraryApiMediator.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Everything is a members dependency because this binding injects into existing mediators and
    // constructs none.
    injectMembersBindings.add(_authenticationApi);
    injectMembersBindings.add(_libraryApi);
    injectMembersBindings.add(_transactionApi);
    injectMembersBindings.add(_dialogApi);
    injectMembersBindings.add(_deviceApi);
    injectMembersBindings.add(_settingsApi);
    injectMembersBindings.add(_configurationApi);
    injectMembersBindings.add(_analyticsApi);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(com.gardevo.pcnetandroid.jsapi.LibraryApiMediator object) {
    // Each get returns whatever instance that binding provides; for the @Singleton LibraryApi that
    // is one shared instance, so every mediator registers the same service object.
    object._authenticationApi = _authenticationApi.get();
    object._libraryApi = _libraryApi.get();
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._settingsApi = _settingsApi.get();
    object._configurationApi = _configurationApi.get();
    object._analyticsApi = _analyticsApi.get();
    // Runs after the service fields are set; JsApiMediator's only injected field is ThreadUtils,
    // so the order does not affect it.
    supertype.injectMembers(object);
  }

}
