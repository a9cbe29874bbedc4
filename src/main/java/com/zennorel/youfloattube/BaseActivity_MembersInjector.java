/*
 * Sets the Retrofit client, database and FirebaseAnalytics fields of a BaseActivity. The three
 * providers are captured at construction. injectMembers resolves each one with get() and routes it
 * through a static setter, in the order retrofit, database, analytics. The setters only assign, so
 * they can also be called by hand with values that are already built.
 */
package com.zennorel.youfloattube;

import com.zennorel.youfloattube.database.MyDatabase;
import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<MyDatabase> databaseProvider;

  private final Provider<FirebaseAnalytics> mFirebaseAnalyticsProvider;

  public BaseActivity_MembersInjector(Provider<Retrofit> retrofitProvider,
      Provider<MyDatabase> databaseProvider,
      Provider<FirebaseAnalytics> mFirebaseAnalyticsProvider) {
    this.retrofitProvider = retrofitProvider;
    this.databaseProvider = databaseProvider;
    this.mFirebaseAnalyticsProvider = mFirebaseAnalyticsProvider;
  }

  /**
   * Static factory that does the same as the constructor.
   */
  public static MembersInjector<BaseActivity> create(Provider<Retrofit> retrofitProvider,
      Provider<MyDatabase> databaseProvider,
      Provider<FirebaseAnalytics> mFirebaseAnalyticsProvider) {
    return new BaseActivity_MembersInjector(retrofitProvider, databaseProvider, mFirebaseAnalyticsProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // If a get() call throws, the fields written before it stay set and the later fields keep
    // their earlier values.
    injectRetrofit(instance, retrofitProvider.get());
    injectDatabase(instance, databaseProvider.get());
    injectMFirebaseAnalytics(instance, mFirebaseAnalyticsProvider.get());
  }

  public static void injectRetrofit(BaseActivity instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  public static void injectDatabase(BaseActivity instance, MyDatabase database) {
    instance.database = database;
  }

  public static void injectMFirebaseAnalytics(BaseActivity instance,
      FirebaseAnalytics mFirebaseAnalytics) {
    instance.mFirebaseAnalytics = mFirebaseAnalytics;
  }
}
