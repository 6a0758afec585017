/*
 * Dagger binding for DpsWebViewClient: attach looks up the NetworkUtils and NavigationController
 * bindings by key, getDependencies reports them as member-injection dependencies, and get builds a
 * client with the no-argument constructor and then fills both fields through injectMembers. attach
 * must run before get or injectMembers, since both read the bindings it stores.
 */
package com.gardevo.pcnetandroid.webview;

import com.gardevo.pcnetandroid.folioview.controller.NavigationController;
import com.gardevo.pcnetandroid.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DpsWebViewClient$$InjectAdapter extends Binding<DpsWebViewClient> implements MembersInjector<DpsWebViewClient>, Provider<DpsWebViewClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<NavigationController> _navigationController;

  public DpsWebViewClient$$InjectAdapter() {
    // The false flag makes this binding non-singleton, so each get call creates a new client.
    super("com.gardevo.pcnetandroid.webview.DpsWebViewClient", "members/com.gardevo.pcnetandroid.webview.DpsWebViewClient", false, DpsWebViewClient.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.gardevo.pcnetandroid.utils.NetworkUtils", DpsWebViewClient.class);
    _navigationController = (Binding<NavigationController>) linker.requestBinding("com.gardevo.pcnetandroid.folioview.controller.NavigationController", DpsWebViewClient.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_navigationController);
  }

  @Override
  public DpsWebViewClient get() {
    DpsWebViewClient result = new DpsWebViewClient();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DpsWebViewClient object) {
    object._networkUtils = _networkUtils.get();
    object._navigationController = _navigationController.get();
  }

}
