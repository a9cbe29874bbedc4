/*
 * Sets the myRepository field of a LibraryFragment from a stored provider. Each injectMembers run
 * calls get() once and passes the result to the static setter. A caller that already holds a
 * repository can also call that setter directly.
 */
package com.zennorel.youfloattube;

import com.zennorel.youfloattube.dependencyinjection.MyRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LibraryFragment_MembersInjector implements MembersInjector<LibraryFragment> {
  private final Provider<MyRepository> myRepositoryProvider;

  public LibraryFragment_MembersInjector(Provider<MyRepository> myRepositoryProvider) {
    this.myRepositoryProvider = myRepositoryProvider;
  }

  public static MembersInjector<LibraryFragment> create(
      Provider<MyRepository> myRepositoryProvider) {
    return new LibraryFragment_MembersInjector(myRepositoryProvider);
  }

  @Override
  public void injectMembers(LibraryFragment instance) {
    injectMyRepository(instance, myRepositoryProvider.get());
  }

  public static void injectMyRepository(LibraryFragment instance,
      MyRepository myRepository) {
    instance.myRepository = myRepository;
  }
}
