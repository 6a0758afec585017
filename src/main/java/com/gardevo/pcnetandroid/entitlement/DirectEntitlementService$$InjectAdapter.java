/*
 * Dagger binding that constructs DirectEntitlementService. attach resolves one binding for each
 * constructor argument, getDependencies reports all of them as get dependencies, and get calls
 * each binding's get and passes the results to the constructor. No members injection happens, so
 * the service receives its dependencies only through its constructor. attach must run before get.
 */
package com.gardevo.pcnetandroid.entitlement;

import com.gardevo.pcnetandroid.configuration.SettingsService;
import com.gardevo.pcnetandroid.signal.SignalFactory;
import com.gardevo.pcnetandroid.utils.DeviceUtils;
import com.gardevo.pcnetandroid.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DirectEntitlementService$$InjectAdapter extends Binding<DirectEntitlementService> implements Provider<DirectEntitlementService> {
  private Binding<SignalFactory> signalFactory;
  private Binding<HttpUtils> httpUtils;
  private Binding<SettingsService> settingsService;
  private Binding<DeviceUtils> deviceUtils;
  private Binding<DirectEntitlementParser> xmlParser;

  public DirectEntitlementService$$InjectAdapter() {
    super("com.gardevo.pcnetandroid.entitlement.DirectEntitlementService", "members/com.gardevo.pcnetandroid.entitlement.DirectEntitlementService", true, com.gardevo.pcnetandroid.entitlement.DirectEntitlementService.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gardevo.pcnetandroid.signal.SignalFactory", com.gardevo.pcnetandroid.entitlement.DirectEntitlementService.class);
    httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.gardevo.pcnetandroid.utils.HttpUtils", com.gardevo.pcnetandroid.entitlement.DirectEntitlementService.class);
    settingsService = (Binding<SettingsService>) linker.requestBinding("com.gardevo.pcnetandroid.configuration.SettingsService", com.gardevo.pcnetandroid.entitlement.DirectEntitlementService.class);
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.gardevo.pcnetandroid.utils.DeviceUtils", com.gardevo.pcnetandroid.entitlement.DirectEntitlementService.class);
    // DirectEntitlementParser is annotated @Singleton, so every service built here receives the
    // same parser instance.
    xmlParser = (Binding<DirectEntitlementParser>) linker.requestBinding("com.gardevo.pcnetandroid.entitlement.DirectEntitlementParser", com.gardevo.pcnetandroid.entitlement.DirectEntitlementService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings are get dependencies because each is obtained through get for the
    // constructor call.
    getBindings.add(signalFactory);
    getBindings.add(httpUtils);
    getBindings.add(settingsService);
    getBindings.add(deviceUtils);
    getBindings.add(xmlParser);
  }

  @Override
  public DirectEntitlementService get() {
    // The argument order must match the constructor's parameter order: signal factory, HTTP
    // helper, settings, device helper, parser.
    return new DirectEntitlementService(signalFactory.get(), httpUtils.get(), settingsService.get(), deviceUtils.get(), xmlParser.get());
  }

}
