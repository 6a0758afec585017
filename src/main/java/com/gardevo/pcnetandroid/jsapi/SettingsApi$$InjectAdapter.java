package com.gardevo.pcnetandroid.jsapi;

import com.gardevo.pcnetandroid.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@link com.gardevo.pcnetandroid.jsapi.SettingsApi SettingsApi}
 * and a {@code MembersInjector} to inject its dependencies.
 */
public final class SettingsApi$$InjectAdapter extends Binding<SettingsApi>
        implements Provider<SettingsApi>, MembersInjector<SettingsApi> {
    private Binding<TrackerService> trackerService;
    private Binding<JsApiService> supertype;

    public SettingsApi$$InjectAdapter() {
        // A non-null provide key lets this class also act as a Provider that constructs
        // SettingsApi.
        super("com.gardevo.pcnetandroid.jsapi.SettingsApi", "members/com.gardevo.pcnetandroid.jsapi.SettingsApi", false, SettingsApi.class);
    }

    /**
     * Initialize the bindings that this binds depends on.
     */
    @Override public void attach(Linker linker) {
        trackerService = (Binding<TrackerService>) linker.requestBinding("com.gardevo.pcnetandroid.analytics.TrackerService", SettingsApi.class);
        supertype = (Binding<JsApiService>) linker.requestBinding("members/com.gardevo.pcnetandroid.jsapi.JsApiService", SettingsApi.class, false, true);
    }

    /**
     * Register the bindings that must be injected with this binding's members.
     */
    @Override public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectBindings) {
        // The TrackerService goes into bindings because the constructor needs it; supertype goes
        // into injectBindings because it is needed only for member injection.
        bindings.add(trackerService);
        injectBindings.add(supertype);
    }

    @Override public SettingsApi get() {
        // Constructor injection runs first, then the supertype's members are injected into the new
        // instance.
        SettingsApi result = new SettingsApi(trackerService.get());
        injectMembers(result);
        return result;
    }

    /**
     * Injects any member fields annotated with @Inject annotations
     * on {@code object} and its supertypes.
     */
    @Override public void injectMembers(SettingsApi object) {
        // SettingsApi has no @Inject fields of its own, so only the JsApiService members are
        // injected.
        supertype.injectMembers(object);
    }
}
