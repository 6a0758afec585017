/*
 * Tells the dependency graph how to build the single LibraryApi: get calls the constructor with
 * the LibraryModel binding's value, then injectMembers fills fields declared on FolioApiService
 * through the superclass members binding. attach resolves both bindings at link time, and
 * getDependencies reports the model for construction and the superclass for members injection.
 */
package com.gardevo.pcnetandroid.jsapi;

import com.gardevo.pcnetandroid.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LibraryApi$$InjectAdapter extends Binding<LibraryApi> implements Provider<LibraryApi>, MembersInjector<LibraryApi> {
  private Binding<LibraryModel> libraryModel;
  private Binding<FolioApiService> supertype;

  public LibraryApi$$InjectAdapter() {
    // Both a provide key and a members key, with singleton true, matching @Singleton on
    // LibraryApi.
    super("com.gardevo.pcnetandroid.jsapi.LibraryApi", "members/com.gardevo.pcnetandroid.jsapi.LibraryApi", true, com.gardevo.pcnetandroid.jsapi.LibraryApi.class);
  }

  @Override
  public void attach(Linker linker) {
    libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.gardevo.pcnetandroid.library.model.LibraryModel", com.gardevo.pcnetandroid.jsapi.LibraryApi.class);
    // The flags mark the superclass binding as not required to have injections and as a library
    // binding, so FolioApiService may declare no @Inject members.
    supertype = (Binding<FolioApiService>) linker.requestBinding("members/com.gardevo.pcnetandroid.jsapi.FolioApiService", com.gardevo.pcnetandroid.jsapi.LibraryApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(libraryModel);
    injectMembersBindings.add(supertype);
  }

  @Override
  public com.gardevo.pcnetandroid.jsapi.LibraryApi get() {
    com.gardevo.pcnetandroid.jsapi.LibraryApi result = new com.gardevo.pcnetandroid.jsapi.LibraryApi(libraryModel.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.gardevo.pcnetandroid.jsapi.LibraryApi object) {
    supertype.injectMembers(object);
  }

}
