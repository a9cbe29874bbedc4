package com.zennorel.youfloattube;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Supplies viewModelFactory, which is set only when injectMembers or injectViewModelFactory runs.
 * This must happen before the activity uses the factory.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<MyViewModelFactory> viewModelFactoryProvider;

  public MainActivity_MembersInjector(Provider<MyViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<MyViewModelFactory> viewModelFactoryProvider) {
    return new MainActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(MainActivity instance,
      MyViewModelFactory viewModelFactory) {
    // Direct field write; a null argument is stored as given.
    instance.viewModelFactory = viewModelFactory;
  }
}
