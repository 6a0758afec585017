package com.gardevo.pcnetandroid.jsapi;

import com.gardevo.pcnetandroid.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} that injects the members of com.gardevo.pcnetandroid.jsapi.AnalyticsApi, and
 * is also a provider of {@code com.gardevo.pcnetandroid.jsapi.AnalyticsApi} instances.
 */
public final class AnalyticsApi$$InjectAdapter extends Binding<AnalyticsApi> implements MembersInjector<AnalyticsApi>, Provider<AnalyticsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public AnalyticsApi$$InjectAdapter() {
    // The third argument is true, matching @Singleton on AnalyticsApi. ConfigurationApi, which has
    // no @Singleton, passes false.
    super("com.gardevo.pcnetandroid.jsapi.AnalyticsApi", "members/com.gardevo.pcnetandroid.jsapi.AnalyticsApi", true, com.gardevo.pcnetandroid.jsapi.AnalyticsApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    trackerService = (Binding<TrackerService>) linker.requestBinding("com.gardevo.pcnetandroid.analytics.TrackerService", AnalyticsApi.class);
    // JsApiService is requested by its "members/" key, so it only injects the base class fields
    // into an existing object and never creates one.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.gardevo.pcnetandroid.jsapi.JsApiService", AnalyticsApi.class, false, true);
  }

  /**
   * Used internally to obtain dependencies for static injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> getMembersBindings) {
    getBindings.add(trackerService);
    getMembersBindings.add(supertype);
  }

  /**
   * Returns the fully-injected instance.
   */
  @Override
  public AnalyticsApi get() {
    // The constructor dependency is resolved first. Members can only be injected once an instance
    // exists.
    AnalyticsApi result = new AnalyticsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects instance members on {@code object}.
   */
  @Override
  public void injectMembers(AnalyticsApi object) {
    supertype.injectMembers(object);
  }

}
