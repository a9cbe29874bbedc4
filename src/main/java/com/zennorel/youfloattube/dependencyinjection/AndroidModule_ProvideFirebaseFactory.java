/*
 * Supplies FirebaseAnalytics by calling AndroidModule.provideFirebase() and throwing a
 * NullPointerException with the given message if it returns null. get() asks the stored module on
 * every call; the static proxy does the same for a module instance passed in.
 */
package com.zennorel.youfloattube.dependencyinjection;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvideFirebaseFactory implements Factory<FirebaseAnalytics> {
  private final AndroidModule module;

  public AndroidModule_ProvideFirebaseFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public FirebaseAnalytics get() {
    // Repeated calls reach the module each time, so reuse depends on the DoubleCheck wrapper the
    // component adds.
    return Preconditions.checkNotNull(
        module.provideFirebase(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AndroidModule_ProvideFirebaseFactory create(AndroidModule module) {
    return new AndroidModule_ProvideFirebaseFactory(module);
  }

  public static FirebaseAnalytics proxyProvideFirebase(AndroidModule instance) {
    return Preconditions.checkNotNull(
        instance.provideFirebase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
