package com.gardevo.pcnetandroid;

import android.content.Context;

import com.gardevo.pcnetandroid.auth.AuthenticationProvider;
import com.gardevo.pcnetandroid.entitlement.EntitlementService;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The application's bindings. Its adapter is written by hand, in ApplicationModule$$ModuleAdapter,
 * which also lists the classes injected from the graph.
 */
@Module(library = true)
public class ApplicationModule {
    private final MainApplication _application;

    public ApplicationModule(MainApplication application) {
        _application = application;
    }

    @Provides
    @Singleton
    Context provideContext() {
        return _application;
    }

    @Provides
    @Singleton
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
        return entitlementService;
    }
}
