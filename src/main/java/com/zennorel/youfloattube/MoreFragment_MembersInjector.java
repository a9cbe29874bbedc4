/*
 * Injects FirebaseAnalytics and the repository into a MoreFragment. create and the constructor
 * store the two providers. injectMembers resolves analytics first and then the repository, and
 * assigns each through its own static setter, so a caller holding ready values can use the setters
 * on their own.
 */
package com.zennorel.youfloattube;

import com.zennorel.youfloattube.dependencyinjection.MyRepository;
import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MoreFragment_MembersInjector implements MembersInjector<MoreFragment> {
  private final Provider<FirebaseAnalytics> mFirebaseAnalyticsProvider;

  private final Provider<MyRepository> myRepositoryProvider;

  public MoreFragment_MembersInjector(Provider<FirebaseAnalytics> mFirebaseAnalyticsProvider,
      Provider<MyRepository> myRepositoryProvider) {
    this.mFirebaseAnalyticsProvider = mFirebaseAnalyticsProvider;
    this.myRepositoryProvider = myRepositoryProvider;
  }

  public static MembersInjector<MoreFragment> create(
      Provider<FirebaseAnalytics> mFirebaseAnalyticsProvider,
      Provider<MyRepository> myRepositoryProvider) {
    return new MoreFragment_MembersInjector(mFirebaseAnalyticsProvider, myRepositoryProvider);
  }

  @Override
  public void injectMembers(MoreFragment instance) {
    // The order matters only on failure: if the repository provider throws, analytics is already
    // assigned.
    injectMFirebaseAnalytics(instance, mFirebaseAnalyticsProvider.get());
    injectMyRepository(instance, myRepositoryProvider.get());
  }

  public static void injectMFirebaseAnalytics(MoreFragment instance,
      FirebaseAnalytics mFirebaseAnalytics) {
    instance.mFirebaseAnalytics = mFirebaseAnalytics;
  }

  public static void injectMyRepository(MoreFragment instance,
      MyRepository myRepository) {
    instance.myRepository = myRepository;
  }
}
