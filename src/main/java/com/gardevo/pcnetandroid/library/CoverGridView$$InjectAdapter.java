package com.gardevo.pcnetandroid.library;

import com.gardevo.pcnetandroid.configuration.SettingsService;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.utils.AssetUtils;
import com.gardevo.pcnetandroid.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of {@link com.gardevo.pcnetandroid.library.CoverGridView CoverGridView}. Use this
 * class to inject the members of an existing instance. Note that members injection does
 * not support private fields or those declared on supertypes of {@code CoverGridView}.
 */
public final class CoverGridView$$InjectAdapter extends Binding<CoverGridView>
        implements MembersInjector<CoverGridView> {
    /**
     * These fields are package-private on CoverGridView, which lets this same-package class assign
     * them directly.
     */
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<LibraryModel> _libraryModel;
    private Binding<AssetUtils> _assetUtils;

    public CoverGridView$$InjectAdapter() {
        // The provide key is null, so this binding never constructs a CoverGridView. CoverGridView
        // calls the application graph's inject(this) from its own constructors.
        super(null, "members/com.gardevo.pcnetandroid.library.CoverGridView", false, CoverGridView.class);
    }

    /**
     * Initialize the bindings that this binds depends on.
     */
    @Override public void attach(Linker linker) {
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.gardevo.pcnetandroid.utils.DeviceUtils", CoverGridView.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.gardevo.pcnetandroid.configuration.SettingsService", CoverGridView.class);
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.gardevo.pcnetandroid.library.model.LibraryModel", CoverGridView.class);
        _assetUtils = (Binding<AssetUtils>) linker.requestBinding("com.gardevo.pcnetandroid.utils.AssetUtils", CoverGridView.class);
    }

    /**
     * Register the bindings that must be injected with this binding's members.
     */
    @Override public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectBindings) {
        // There is no supertype binding here, because ListView has no injected members. Only these
        // four fields are filled.
        injectBindings.add(_deviceUtils);
        injectBindings.add(_settingsService);
        injectBindings.add(_libraryModel);
        injectBindings.add(_assetUtils);
    }

    /**
     * Injects any member fields annotated with @Inject annotations
     * on {@code object} and its supertypes.
     */
    @Override public void injectMembers(CoverGridView object) {
        // A new @Inject field on CoverGridView needs a matching binding requested in attach,
        // registered in getDependencies and assigned here.
        object._deviceUtils = _deviceUtils.get();
        object._settingsService = _settingsService.get();
        object._libraryModel = _libraryModel.get();
        object._assetUtils = _assetUtils.get();
    }
}
