/*
 * Lets the dependency graph fill the ThreadUtils field of a JsApiMediator built elsewhere: attach
 * resolves the binding at link time, getDependencies reports it, and injectMembers copies its
 * value in.
 */
package com.gardevo.pcnetandroid.jsapi;

import com.gardevo.pcnetandroid.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class JsApiMediator$$InjectAdapter extends Binding<JsApiMediator> implements MembersInjector<JsApiMediator> {
  private Binding<ThreadUtils> _threadUtils;

  public JsApiMediator$$InjectAdapter() {
    // A null provide key means the graph only injects into existing mediators and constructs none
    // itself.
    super(null, "members/com.gardevo.pcnetandroid.jsapi.JsApiMediator", false, com.gardevo.pcnetandroid.jsapi.JsApiMediator.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.gardevo.pcnetandroid.utils.concurrent.ThreadUtils", com.gardevo.pcnetandroid.jsapi.JsApiMediator.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(JsApiMediator object) {
    object._threadUtils = _threadUtils.get();
  }

}
