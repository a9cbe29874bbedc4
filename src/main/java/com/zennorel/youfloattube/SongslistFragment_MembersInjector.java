/*
 * Dagger members injector for SongslistFragment. It holds analytics and repository providers, and
 * on injectMembers it reads one value from each and stores it in the fragment's matching field.
 */
package com.zennorel.youfloattube;

import com.zennorel.youfloattube.dependencyinjection.MyRepository;
import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SongslistFragment_MembersInjector implements MembersInjector<SongslistFragment> {

    private final Provider<FirebaseAnalytics> mFirebaseAnalyticsProvider;

    private final Provider<MyRepository> myRepositoryProvider;

    public SongslistFragment_MembersInjector(Provider<FirebaseAnalytics> mFirebaseAnalyticsProvider, Provider<MyRepository> myRepositoryProvider) {

        this.mFirebaseAnalyticsProvider = mFirebaseAnalyticsProvider;
        this.myRepositoryProvider = myRepositoryProvider;
    }

    public static MembersInjector<SongslistFragment> create(Provider<FirebaseAnalytics> mFirebaseAnalyticsProvider, Provider<MyRepository> myRepositoryProvider) {

        return new SongslistFragment_MembersInjector(mFirebaseAnalyticsProvider, myRepositoryProvider);
    }

    /**
     * Values come from the providers on each call, so a second call replaces both fields.
     */
    @Override
    public void injectMembers(SongslistFragment instance) {

        injectMFirebaseAnalytics(instance, mFirebaseAnalyticsProvider.get());
        injectMyRepository(instance, myRepositoryProvider.get());
    }

    public static void injectMFirebaseAnalytics(SongslistFragment instance, FirebaseAnalytics mFirebaseAnalytics) {

        instance.mFirebaseAnalytics = mFirebaseAnalytics;
    }

    /**
     * Direct field write, so myRepository on the fragment must be reachable from this package.
     */
    public static void injectMyRepository(SongslistFragment instance, MyRepository myRepository) {

        instance.myRepository = myRepository;
    }
}
