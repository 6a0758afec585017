package com.gardevo.pcnetandroid.jsapi;

import com.gardevo.pcnetandroid.utils.DeviceUtils;
import com.gardevo.pcnetandroid.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} that injects the members of com.gardevo.pcnetandroid.jsapi.ConfigurationApi, and
 * is also a provider of {@code com.gardevo.pcnetandroid.jsapi.ConfigurationApi} instances.
 */
public final class ConfigurationApi$$InjectAdapter extends Binding<ConfigurationApi> implements MembersInjector<ConfigurationApi>, Provider<ConfigurationApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<ExternalIntentHandler> externalIntentHandler;
  private Binding<JsApiService> supertype;

  public ConfigurationApi$$InjectAdapter() {
    // The third argument is false because ConfigurationApi is not annotated @Singleton.
    super("com.gardevo.pcnetandroid.jsapi.ConfigurationApi", "members/com.gardevo.pcnetandroid.jsapi.ConfigurationApi", false, com.gardevo.pcnetandroid.jsapi.ConfigurationApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.gardevo.pcnetandroid.utils.DeviceUtils", ConfigurationApi.class);
    externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.gardevo.pcnetandroid.utils.ExternalIntentHandler", ConfigurationApi.class);
    // JsApiService is requested by its "members/" key, so it only injects base class fields into
    // an existing object.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.gardevo.pcnetandroid.jsapi.JsApiService", ConfigurationApi.class, false, true);
  }

  /**
   * Used internally to obtain dependencies for static injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> getMembersBindings) {
    // Both constructor dependencies go into getBindings. The supertype is used only for member
    // injection.
    getBindings.add(deviceUtils);
    getBindings.add(externalIntentHandler);
    getMembersBindings.add(supertype);
  }

  /**
   * Returns the fully-injected instance.
   */
  @Override
  public ConfigurationApi get() {
    // The argument order must match the constructor: DeviceUtils, then ExternalIntentHandler.
    ConfigurationApi result = new ConfigurationApi(deviceUtils.get(), externalIntentHandler.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects instance members on {@code object}.
   */
  @Override
  public void injectMembers(ConfigurationApi object) {
    // Only the JsApiService fields are injected here. ConfigurationApi's own fields are set by its
    // constructor.
    supertype.injectMembers(object);
  }

}
