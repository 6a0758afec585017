/*
 * Supplies ContentFactory instances to the dependency-injection graph. attach looks up a binding
 * for each of the seven collaborators by key, getDependencies reports those bindings as
 * member-injection dependencies, and get builds a ContentFactory and fills its fields through
 * injectMembers. attach has to run before get or injectMembers, because the binding fields stay
 * null until it does.
 */
package com.gardevo.pcnetandroid.content;

import com.gardevo.pcnetandroid.folioview.controller.FolioViewUtils;
import com.gardevo.pcnetandroid.folioview.model.FolioViewModel;
import com.gardevo.pcnetandroid.image.BitmapFactory;
import com.gardevo.pcnetandroid.pdf.PdfManager;
import com.gardevo.pcnetandroid.signal.SignalFactory;
import com.gardevo.pcnetandroid.utils.ActivityLifecycleService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} implementation for {@link ContentFactory}.
 */
public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements MembersInjector<ContentFactory>, Provider<ContentFactory> {
  private Binding<RendererFactory> _rendererFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<PdfManager> _pdfManager;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ActivityLifecycleService> _activityLifecycleService;

  public ContentFactory$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, the singleton flag and the
    // class the binding belongs to; true matches the @Singleton annotation on ContentFactory.
    super("com.gardevo.pcnetandroid.content.ContentFactory", "members/com.gardevo.pcnetandroid.content.ContentFactory", true, ContentFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the fully qualified class name of a dependency, and ContentFactory.class is
    // passed as the class that requires it.
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.gardevo.pcnetandroid.content.RendererFactory", ContentFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.gardevo.pcnetandroid.folioview.controller.FolioViewUtils", ContentFactory.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.gardevo.pcnetandroid.image.BitmapFactory", ContentFactory.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.gardevo.pcnetandroid.pdf.PdfManager", ContentFactory.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.gardevo.pcnetandroid.folioview.model.FolioViewModel", ContentFactory.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.gardevo.pcnetandroid.signal.SignalFactory", ContentFactory.class);
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.gardevo.pcnetandroid.utils.ActivityLifecycleService", ContentFactory.class);
  }

  /**
   * Used internally to collect dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven bindings go into injectMembersBindings and none into getBindings, because
    // ContentFactory receives them through fields rather than constructor arguments.
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_activityLifecycleService);
  }

  @Override
  public ContentFactory get() {
    // The no-argument constructor leaves every field null, so the object is injected before it is
    // returned.
    ContentFactory result = new ContentFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContentFactory object) {
    // Each binding's get() supplies the value for the matching package-private field, in the same
    // order the bindings were requested in attach.
    object._rendererFactory = _rendererFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._pdfManager = _pdfManager.get();
    object._folioViewModel = _folioViewModel.get();
    object._signalFactory = _signalFactory.get();
    object._activityLifecycleService = _activityLifecycleService.get();
  }
}
