package com.gardevo.pcnetandroid.library;

import com.gardevo.pcnetandroid.library.preview.FolioPreviewProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an injectable class' members.
 *
 * <p>Implements the basic {@link Binding} methods ({@code get()}, {@code injectMembers},
 * {@code attach()} and {@code getDependencies()}). The members injector contains fields that
 * reference the corresponding field bindings, and the code to satisfy a members injection request.
 */
public final class PreviewCachingStrategyFactory$$InjectAdapter extends Binding<PreviewCachingStrategyFactory> implements MembersInjector<PreviewCachingStrategyFactory>, Provider<PreviewCachingStrategyFactory> {
  private Binding<FolioPreviewProvider> _folioPreviewProvider;

  public PreviewCachingStrategyFactory$$InjectAdapter() {
    // The first key names the provide binding and the second the members binding; true marks the
    // binding as a singleton, matching @Singleton on the factory.
    super("com.gardevo.pcnetandroid.library.PreviewCachingStrategyFactory", "members/com.gardevo.pcnetandroid.library.PreviewCachingStrategyFactory", true, PreviewCachingStrategyFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The key must be the fully qualified name of FolioPreviewProvider, or no binding is found for
    // this field.
    _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("com.gardevo.pcnetandroid.library.preview.FolioPreviewProvider", PreviewCachingStrategyFactory.class);
  }
  
  /**
   * Used internally to retrieve a list of dependencies of
   * the class, so that they can be injected, constructed, and
   * assembled into a runnable creation of the class.
   * 
   * @param getBindings set of dependencies for constructor.
   * @param injectMembersBindings set of dependencies for members.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only a member dependency is listed, since the constructor takes no arguments and getBindings
    // stays empty.
    injectMembersBindings.add(_folioPreviewProvider);
  }

  /**
   * Returns a fully injected instance of the class.
   */
  @Override
  public PreviewCachingStrategyFactory get() {
    // The constructor runs before injection, so the provider field is null until injectMembers
    // fills it.
    PreviewCachingStrategyFactory result = new PreviewCachingStrategyFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@literal @}{@code Inject} annotated fields in the
   * given instance, satisfying dependencies.
   */
  @Override
  public void injectMembers(PreviewCachingStrategyFactory object) {
    // Requires attach to have run first; before that the binding field is null.
    object._folioPreviewProvider = _folioPreviewProvider.get();
  }

}
