package com.gardevo.pcnetandroid.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of {@link com.gardevo.pcnetandroid.jsapi.ReadingApiMediator ReadingApiMediator}. Use this
 * class to inject the members of an existing instance. Note that members injection does
 * not support private fields or those declared on supertypes of {@code ReadingApiMediator}.
 */
public final class ReadingApiMediator$$InjectAdapter extends Binding<ReadingApiMediator>
        implements MembersInjector<ReadingApiMediator> {
    private Binding<TransactionApi> _transactionApi;
    private Binding<DialogApi> _dialogApi;
    private Binding<DeviceApi> _deviceApi;
    private Binding<ConfigurationApi> _configurationApi;
    private Binding<AnalyticsApi> _analyticsApi;
    private Binding<ReadingApi> _readingApi;
    private Binding<FolioDataApi> _folioDataApi;
    private Binding<JsApiMediator> supertype;

    public ReadingApiMediator$$InjectAdapter() {
        // The provide key is null, so this binding only injects members of an existing instance
        // and never constructs one.
        super(null, "members/com.gardevo.pcnetandroid.jsapi.ReadingApiMediator", false, ReadingApiMediator.class);
    }

    /**
     * Initialize the bindings that this binds depends on.
     */
    @Override public void attach(Linker linker) {
        _transactionApi = (Binding<TransactionApi>) linker.requestBinding("com.gardevo.pcnetandroid.jsapi.TransactionApi", ReadingApiMediator.class);
        _dialogApi = (Binding<DialogApi>) linker.requestBinding("com.gardevo.pcnetandroid.jsapi.DialogApi", ReadingApiMediator.class);
        _deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.gardevo.pcnetandroid.jsapi.DeviceApi", ReadingApiMediator.class);
        _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("com.gardevo.pcnetandroid.jsapi.ConfigurationApi", ReadingApiMediator.class);
        _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("com.gardevo.pcnetandroid.jsapi.AnalyticsApi", ReadingApiMediator.class);
        _readingApi = (Binding<ReadingApi>) linker.requestBinding("com.gardevo.pcnetandroid.jsapi.ReadingApi", ReadingApiMediator.class);
        _folioDataApi = (Binding<FolioDataApi>) linker.requestBinding("com.gardevo.pcnetandroid.jsapi.FolioDataApi", ReadingApiMediator.class);
        // Members of the JsApiMediator supertype are requested separately and injected after this
        // class's own fields.
        supertype = (Binding<JsApiMediator>) linker.requestBinding("members/com.gardevo.pcnetandroid.jsapi.JsApiMediator", ReadingApiMediator.class, false, true);
    }

    /**
     * Register the bindings that must be injected with this binding's members.
     */
    @Override public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectBindings) {
        // Everything goes into injectBindings and nothing into bindings, because no constructor
        // arguments are needed.
        injectBindings.add(_transactionApi);
        injectBindings.add(_dialogApi);
        injectBindings.add(_deviceApi);
        injectBindings.add(_configurationApi);
        injectBindings.add(_analyticsApi);
        injectBindings.add(_readingApi);
        injectBindings.add(_folioDataApi);
        injectBindings.add(supertype);
    }

    /**
     * Injects any member fields annotated with @Inject annotations
     * on {@code object} and its supertypes.
     */
    @Override public void injectMembers(ReadingApiMediator object) {
        // A new @Inject field on ReadingApiMediator needs a matching binding requested in attach,
        // registered in getDependencies and assigned here.
        object._transactionApi = _transactionApi.get();
        object._dialogApi = _dialogApi.get();
        object._deviceApi = _deviceApi.get();
        object._configurationApi = _configurationApi.get();
        object._analyticsApi = _analyticsApi.get();
        object._readingApi = _readingApi.get();
        object._folioDataApi = _folioDataApi.get();
        // Subclass fields are set first, then the supertype members.
        supertype.injectMembers(object);
    }
}
