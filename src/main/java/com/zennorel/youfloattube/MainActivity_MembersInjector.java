/*
 * Fills a MainActivity's view-model factory and repository fields. The constructor and create both
 * just store the two providers. injectMembers resolves the factory first and then the repository,
 * with one get() call each. It assigns them through static setters that only write the field.
 */
package com.zennorel.youfloattube;

import com.zennorel.youfloattube.dependencyinjection.MyRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Supplies viewModelFactory and myRepository, which are set only when injectMembers or the inject
 * methods run. This must happen before the activity uses them.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<MyViewModelFactory> viewModelFactoryProvider;

  private final Provider<MyRepository> myRepositoryProvider;

  public MainActivity_MembersInjector(
      Provider<MyViewModelFactory> viewModelFactoryProvider,
      Provider<MyRepository> myRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.myRepositoryProvider = myRepositoryProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<MyViewModelFactory> viewModelFactoryProvider,
      Provider<MyRepository> myRepositoryProvider) {
    return new MainActivity_MembersInjector(viewModelFactoryProvider, myRepositoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // If the repository provider throws, the factory field has already been assigned and stays
    // set.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectMyRepository(instance, myRepositoryProvider.get());
  }

  public static void injectViewModelFactory(MainActivity instance,
      MyViewModelFactory viewModelFactory) {
    // Assigns the value with no check, so passing null leaves the field null.
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectMyRepository(MainActivity instance, MyRepository myRepository) {
    instance.myRepository = myRepository;
  }
}
