/*
 * Dagger members injector for SearchFragment. It keeps providers for analytics, the repository and
 * Retrofit, and injectMembers asks each provider for a value and writes it into the fragment's
 * matching field through the static inject helpers.
 */
package com.zennorel.youfloattube;

import com.zennorel.youfloattube.dependencyinjection.MyRepository;
import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class SearchFragment_MembersInjector implements MembersInjector<SearchFragment> {

    private final Provider<FirebaseAnalytics> mFirebaseAnalyticsProvider;

    private final Provider<MyRepository> myRepositoryProvider;

    private final Provider<Retrofit> retrofitProvider;

    public SearchFragment_MembersInjector(Provider<FirebaseAnalytics> mFirebaseAnalyticsProvider, Provider<MyRepository> myRepositoryProvider, Provider<Retrofit> retrofitProvider) {

        this.mFirebaseAnalyticsProvider = mFirebaseAnalyticsProvider;
        this.myRepositoryProvider = myRepositoryProvider;
        this.retrofitProvider = retrofitProvider;
    }

    /**
     * Factory used in place of the constructor; it only wraps the three providers and resolves
     * nothing yet.
     */
    public static MembersInjector<SearchFragment> create(Provider<FirebaseAnalytics> mFirebaseAnalyticsProvider, Provider<MyRepository> myRepositoryProvider, Provider<Retrofit> retrofitProvider) {

        return new SearchFragment_MembersInjector(mFirebaseAnalyticsProvider, myRepositoryProvider, retrofitProvider);
    }

    /**
     * Each call pulls values from the providers in field order, so calling it again overwrites all
     * three fields; whether the objects are shared depends on each provider's scope.
     */
    @Override
    public void injectMembers(SearchFragment instance) {

        injectMFirebaseAnalytics(instance, mFirebaseAnalyticsProvider.get());
        injectMyRepository(instance, myRepositoryProvider.get());
        injectRetrofit(instance, retrofitProvider.get());
    }

    /**
     * The static setters assign one field without a provider; they write the fragment fields
     * directly, so those fields must not be private.
     */
    public static void injectMFirebaseAnalytics(SearchFragment instance, FirebaseAnalytics mFirebaseAnalytics) {

        instance.mFirebaseAnalytics = mFirebaseAnalytics;
    }

    public static void injectMyRepository(SearchFragment instance, MyRepository myRepository) {

        instance.myRepository = myRepository;
    }

    public static void injectRetrofit(SearchFragment instance, Retrofit retrofit) {

        instance.retrofit = retrofit;
    }
}
