/*
 * Dagger binding that supplies WebViewUtils by calling its no-argument constructor; the true flag
 * passed to super marks the binding as a singleton, and it attaches no dependencies.
 */
package com.gardevo.pcnetandroid.web;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WebViewUtils$$InjectAdapter extends Binding<WebViewUtils> implements Provider<WebViewUtils> {
  public WebViewUtils$$InjectAdapter() {
    super("com.gardevo.pcnetandroid.web.WebViewUtils", "members/com.gardevo.pcnetandroid.web.WebViewUtils", true, WebViewUtils.class);
  }

  @Override
  public WebViewUtils get() {
    return new WebViewUtils();
  }

}
