/*
 * Tells the dependency graph how to build the single ReadingApi: get calls the public constructor
 * with the FolioViewModel binding's value, then injects FolioApiService members through the
 * superclass binding. attach resolves both bindings, and getDependencies reports the view model
 * for construction and the superclass for members injection.
 */
package com.gardevo.pcnetandroid.jsapi;

import com.gardevo.pcnetandroid.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ReadingApi$$InjectAdapter extends Binding<ReadingApi> implements Provider<ReadingApi>, MembersInjector<ReadingApi> {
  private Binding<FolioViewModel> folioViewModel;
  private Binding<FolioApiService> supertype;

  public ReadingApi$$InjectAdapter() {
    // Provide and members keys with singleton true, matching @Singleton on ReadingApi.
    super("com.gardevo.pcnetandroid.jsapi.ReadingApi", "members/com.gardevo.pcnetandroid.jsapi.ReadingApi", true, com.gardevo.pcnetandroid.jsapi.ReadingApi.class);
  }

  @Override
  public void attach(Linker linker) {
    folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.gardevo.pcnetandroid.folioview.model.FolioViewModel", com.gardevo.pcnetandroid.jsapi.ReadingApi.class);
    supertype = (Binding<FolioApiService>) linker.requestBinding("members/com.gardevo.pcnetandroid.jsapi.FolioApiService", com.gardevo.pcnetandroid.jsapi.ReadingApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(folioViewModel);
    injectMembersBindings.add(supertype);
  }

  @Override
  public com.gardevo.pcnetandroid.jsapi.ReadingApi get() {
    com.gardevo.pcnetandroid.jsapi.ReadingApi result = new com.gardevo.pcnetandroid.jsapi.ReadingApi(folioViewModel.get());
    // Members injection follows construction, so fields set through the superclass binding are not
    // yet filled inside the ReadingApi constructor.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.gardevo.pcnetandroid.jsapi.ReadingApi object) {
    supertype.injectMembers(object);
  }

}
