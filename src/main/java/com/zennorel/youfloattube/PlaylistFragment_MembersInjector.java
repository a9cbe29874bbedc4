/*
 * Sets the myRepository field of a PlaylistFragment. The provider is kept from construction, and
 * each injectMembers call asks it for a repository and writes it through the static setter.
 * Nothing else in the fragment is changed.
 */
package com.zennorel.youfloattube;

import com.zennorel.youfloattube.dependencyinjection.MyRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaylistFragment_MembersInjector implements MembersInjector<PlaylistFragment> {
  private final Provider<MyRepository> myRepositoryProvider;

  public PlaylistFragment_MembersInjector(Provider<MyRepository> myRepositoryProvider) {
    this.myRepositoryProvider = myRepositoryProvider;
  }

  public static MembersInjector<PlaylistFragment> create(
      Provider<MyRepository> myRepositoryProvider) {
    return new PlaylistFragment_MembersInjector(myRepositoryProvider);
  }

  @Override
  public void injectMembers(PlaylistFragment instance) {
    injectMyRepository(instance, myRepositoryProvider.get());
  }

  public static void injectMyRepository(PlaylistFragment instance,
      MyRepository myRepository) {
    instance.myRepository = myRepository;
  }
}
