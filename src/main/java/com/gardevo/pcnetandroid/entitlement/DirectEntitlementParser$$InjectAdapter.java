/*
 * Dagger binding for DirectEntitlementParser, which builds an instance through the no-argument
 * constructor and then fills its members by delegating to the members binding of BaseXmlParser.
 * The linker must call attach before get or injectMembers, because the supertype binding stays
 * null until then.
 */
package com.gardevo.pcnetandroid.entitlement;

import com.gardevo.pcnetandroid.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DirectEntitlementParser$$InjectAdapter extends Binding<DirectEntitlementParser> implements MembersInjector<DirectEntitlementParser>, Provider<DirectEntitlementParser> {
  private Binding<BaseXmlParser> supertype;

  public DirectEntitlementParser$$InjectAdapter() {
    super("com.gardevo.pcnetandroid.entitlement.DirectEntitlementParser", "members/com.gardevo.pcnetandroid.entitlement.DirectEntitlementParser", true, com.gardevo.pcnetandroid.entitlement.DirectEntitlementParser.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Only the superclass members binding is requested, so the fields BaseXmlParser declares for
    // injection are filled on this subclass too.
    supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/com.gardevo.pcnetandroid.utils.BaseXmlParser", com.gardevo.pcnetandroid.entitlement.DirectEntitlementParser.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Reported as a members-injection dependency, not a get dependency, because only its
    // injectMembers is ever called.
    injectMembersBindings.add(supertype);
  }

  @Override
  public DirectEntitlementParser get() {
    DirectEntitlementParser result = new DirectEntitlementParser();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DirectEntitlementParser object) {
    supertype.injectMembers(object);
  }

}
