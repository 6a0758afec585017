package com.gardevo.pcnetandroid.jsapi;

import com.gardevo.pcnetandroid.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} that injects the members of com.gardevo.pcnetandroid.jsapi.AuthenticationApi, and
 * is also a provider of {@code com.gardevo.pcnetandroid.jsapi.AuthenticationApi} instances.
 */
public final class AuthenticationApi$$InjectAdapter extends Binding<AuthenticationApi> implements MembersInjector<AuthenticationApi>, Provider<AuthenticationApi> {
  private Binding<AuthenticationProvider> authenticationProvider;
  private Binding<JsApiService> supertype;

  public AuthenticationApi$$InjectAdapter() {
    // The third argument is true, matching @Singleton on AuthenticationApi.
    super("com.gardevo.pcnetandroid.jsapi.AuthenticationApi", "members/com.gardevo.pcnetandroid.jsapi.AuthenticationApi", true, com.gardevo.pcnetandroid.jsapi.AuthenticationApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.gardevo.pcnetandroid.auth.AuthenticationProvider", AuthenticationApi.class);
    // JsApiService is requested by its "members/" key, so it only fills the base class fields of
    // an existing instance.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.gardevo.pcnetandroid.jsapi.JsApiService", AuthenticationApi.class, false, true);
  }

  /**
   * Used internally to obtain dependencies for static injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> getMembersBindings) {
    // The constructor dependency goes into getBindings. The supertype goes into the members
    // bindings because it is used only for field injection.
    getBindings.add(authenticationProvider);
    getMembersBindings.add(supertype);
  }

  /**
   * Returns the fully-injected instance.
   */
  @Override
  public AuthenticationApi get() {
    // The instance is built through the @Inject constructor first, then the base class members are
    // injected.
    AuthenticationApi result = new AuthenticationApi(authenticationProvider.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects instance members on {@code object}.
   */
  @Override
  public void injectMembers(AuthenticationApi object) {
    supertype.injectMembers(object);
  }

}
