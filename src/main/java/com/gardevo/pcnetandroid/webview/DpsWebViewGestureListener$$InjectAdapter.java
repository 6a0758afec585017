/*
 * Dagger members injector for DpsWebViewGestureListener. The null provide key means it cannot
 * construct the listener, only fill an existing one, and the listener's constructor asks for this
 * itself. It sets the TrackerService field and then delegates to the SimpleOnGestureListener
 * members binding, so inherited injected fields are filled as well.
 */
package com.gardevo.pcnetandroid.webview;

import com.gardevo.pcnetandroid.analytics.TrackerService;
import com.gardevo.pcnetandroid.folioview.gesture.OnGestureListener;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DpsWebViewGestureListener$$InjectAdapter extends Binding<DpsWebViewGestureListener> implements MembersInjector<DpsWebViewGestureListener> {
  private Binding<TrackerService> _trackerService;
  private Binding<OnGestureListener.SimpleOnGestureListener> _simpleOnGestureListener;

  public DpsWebViewGestureListener$$InjectAdapter() {
    super(null, "members/com.gardevo.pcnetandroid.webview.DpsWebViewGestureListener", false, DpsWebViewGestureListener.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.gardevo.pcnetandroid.analytics.TrackerService", DpsWebViewGestureListener.class);
    // This binding is requested by its members key, so it injects the superclass's fields into the
    // given object rather than providing a new instance.
    _simpleOnGestureListener = (Binding<OnGestureListener.SimpleOnGestureListener>) linker.requestBinding("members/com.gardevo.pcnetandroid.folioview.gesture.OnGestureListener$SimpleOnGestureListener", DpsWebViewGestureListener.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(_simpleOnGestureListener);
  }

  @Override
  public void injectMembers(DpsWebViewGestureListener object) {
    object._trackerService = _trackerService.get();
    _simpleOnGestureListener.injectMembers(object);
  }

}
