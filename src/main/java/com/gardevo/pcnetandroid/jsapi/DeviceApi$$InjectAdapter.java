package com.gardevo.pcnetandroid.jsapi;

import com.gardevo.pcnetandroid.purchasing.PurchasingServiceFactory;
import com.gardevo.pcnetandroid.utils.DeviceUtils;
import com.gardevo.pcnetandroid.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} that injects the members of com.gardevo.pcnetandroid.jsapi.DeviceApi, and
 * is also a provider of {@code com.gardevo.pcnetandroid.jsapi.DeviceApi} instances.
 */
public final class DeviceApi$$InjectAdapter extends Binding<DeviceApi> implements MembersInjector<DeviceApi>, Provider<DeviceApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<NetworkUtils> networkUtils;
  private Binding<PurchasingServiceFactory> purchasingServiceFactory;
  private Binding<JsApiService> supertype;

  public DeviceApi$$InjectAdapter() {
    // The third argument is true, matching @Singleton on DeviceApi.
    super("com.gardevo.pcnetandroid.jsapi.DeviceApi", "members/com.gardevo.pcnetandroid.jsapi.DeviceApi", true, com.gardevo.pcnetandroid.jsapi.DeviceApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.gardevo.pcnetandroid.utils.DeviceUtils", DeviceApi.class);
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.gardevo.pcnetandroid.utils.NetworkUtils", DeviceApi.class);
    purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.gardevo.pcnetandroid.purchasing.PurchasingServiceFactory", DeviceApi.class);
    // JsApiService is requested by its "members/" key, so it only fills base class fields of an
    // existing DeviceApi.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.gardevo.pcnetandroid.jsapi.JsApiService", DeviceApi.class, false, true);
  }

  /**
   * Used internally to obtain dependencies for static injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> getMembersBindings) {
    // All three constructor dependencies go into getBindings. The supertype goes into the members
    // bindings.
    getBindings.add(deviceUtils);
    getBindings.add(networkUtils);
    getBindings.add(purchasingServiceFactory);
    getMembersBindings.add(supertype);
  }

  /**
   * Returns the fully-injected instance.
   */
  @Override
  public DeviceApi get() {
    // The argument order must match the constructor: DeviceUtils, NetworkUtils,
    // PurchasingServiceFactory. Members are injected after construction.
    DeviceApi result = new DeviceApi(deviceUtils.get(), networkUtils.get(), purchasingServiceFactory.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects instance members on {@code object}.
   */
  @Override
  public void injectMembers(DeviceApi object) {
    supertype.injectMembers(object);
  }

}
