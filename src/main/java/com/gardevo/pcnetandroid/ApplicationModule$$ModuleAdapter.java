/*
 * Tells Dagger 1's object graph how to build the two values ApplicationModule provides and which
 * classes the graph may inject. The graph calls getBindings with the module instance, which
 * registers one ProvidesBinding per @Provides method under its type key. At link time the graph
 * calls attach on each binding, so the AuthenticationProvider binding can look up the
 * EntitlementService binding it needs. Only after that can get return a value, by calling the
 * module method with the looked-up dependency.
 */
package com.gardevo.pcnetandroid;

import android.content.Context;

import com.gardevo.pcnetandroid.auth.AuthenticationProvider;
import com.gardevo.pcnetandroid.entitlement.EntitlementService;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

/**
 * A manager of modules and provides adapters allowing for proper linking and instance provision
 * of types served by {@code @Provides} methods. Written by hand in the style of the generated
 * adapters, since Dagger 1 has no reflective module adapter.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  /**
   * The members keys of every class that is injected with inject(this) or fetched with get().
   */
  private static final String[] INJECTS = {
      "members/com.gardevo.pcnetandroid.LibraryActivity",
      "members/com.gardevo.pcnetandroid.folioview.FolioViewActivity",
      "members/com.gardevo.pcnetandroid.library.CoverGridView",
      "members/com.gardevo.pcnetandroid.library.CoverView",
      "members/com.gardevo.pcnetandroid.library.EntitlementBannerView",
      "members/com.gardevo.pcnetandroid.library.settings.SettingsActivity",
      "members/com.gardevo.pcnetandroid.library.model.LibraryModel",
      "members/com.gardevo.pcnetandroid.jsapi.LibraryApiMediator",
      "members/com.gardevo.pcnetandroid.jsapi.ReadingApiMediator",
      "members/com.gardevo.pcnetandroid.webview.DpsWebViewClient",
      "members/com.gardevo.pcnetandroid.webview.DpsWebViewGestureListener",
      "members/com.gardevo.pcnetandroid.webview.DpsWebViewJavascriptInterface",
      "members/com.gardevo.pcnetandroid.content.HtmlAssetView",
      "members/com.gardevo.pcnetandroid.content.overlays.web.WebOverlayView",
      "members/com.gardevo.pcnetandroid.persistence.PersistenceManager",
      "members/com.gardevo.pcnetandroid.utils.ActivityLifecycleService",
      "members/com.gardevo.pcnetandroid.utils.concurrent.BackgroundExecutor",
      // fetched by the tests
      "members/com.gardevo.pcnetandroid.configuration.SettingsService",
      "members/com.gardevo.pcnetandroid.entitlement.EntitlementService",
      "members/com.gardevo.pcnetandroid.library.operation.OperationFactory",
      "members/com.gardevo.pcnetandroid.signal.SignalFactory",
  };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public ApplicationModule$$ModuleAdapter() {
    // There are no included modules and no static injections. Complete means every dependency must
    // be met inside this graph, and library exempts these bindings from the unused-binding checks.
    super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, true /*complete*/, true /*library*/);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getBindings(BindingsGroup bindings, ApplicationModule module) {
    // Each key string must equal the fully qualified type name that injection sites ask for; a
    // misspelt key leaves that type unbound.
    bindings.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.gardevo.pcnetandroid.auth.AuthenticationProvider", new ProvideAuthenticationProviderProvidesAdapter(module));
  }

  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> {
    private final ApplicationModule _module;

    public ProvideContextProvidesAdapter(ApplicationModule module) {
      // The true argument marks the binding as a singleton, matching the @Singleton on
      // provideContext, so the graph reuses the first value it gets.
      super("android.content.Context", true, "com.gardevo.pcnetandroid.ApplicationModule", "provideContext");
      _module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      return _module.provideContext();
    }
  }

  public static final class ProvideAuthenticationProviderProvidesAdapter extends ProvidesBinding<AuthenticationProvider> {
    private final ApplicationModule _module;
    private Binding<EntitlementService> _entitlementService;

    public ProvideAuthenticationProviderProvidesAdapter(ApplicationModule module) {
      super("com.gardevo.pcnetandroid.auth.AuthenticationProvider", true, "com.gardevo.pcnetandroid.ApplicationModule", "provideAuthenticationProvider");
      _module = module;
      setLibrary(true);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
      // Resolves the dependency by its key when the graph links. get relies on this having run
      // first, since the field is null until then.
      _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.gardevo.pcnetandroid.entitlement.EntitlementService", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the dependency lets the graph check the whole chain of bindings, for example for
      // cycles.
      getBindings.add(_entitlementService);
    }

    @Override
    public AuthenticationProvider get() {
      // Returns whatever the module gives for the resolved EntitlementService, which is that same
      // object.
      return _module.provideAuthenticationProvider(_entitlementService.get());
    }
  }
}
