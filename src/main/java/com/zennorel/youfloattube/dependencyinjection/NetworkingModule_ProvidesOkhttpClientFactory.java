/*
 * Creates an OkHttpClient by asking NetworkingModule to build one around a Cache taken from the
 * injected provider, and throws a NullPointerException if the module returns null. Because get()
 * asks cacheProvider only when it runs, no cache is requested until a client is needed. The static
 * proxy skips the provider and takes an already built Cache instead.
 */
package com.zennorel.youfloattube.dependencyinjection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class NetworkingModule_ProvidesOkhttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkingModule module;

  private final Provider<Cache> cacheProvider;

  public NetworkingModule_ProvidesOkhttpClientFactory(
      NetworkingModule module, Provider<Cache> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    // In the component cacheProvider is wrapped in DoubleCheck, so repeated calls receive the same
    // Cache object.
    return Preconditions.checkNotNull(
        module.providesOkhttpClient(cacheProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkingModule_ProvidesOkhttpClientFactory create(
      NetworkingModule module, Provider<Cache> cacheProvider) {
    return new NetworkingModule_ProvidesOkhttpClientFactory(module, cacheProvider);
  }

  public static OkHttpClient proxyProvidesOkhttpClient(NetworkingModule instance, Cache cache) {
    return Preconditions.checkNotNull(
        instance.providesOkhttpClient(cache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
