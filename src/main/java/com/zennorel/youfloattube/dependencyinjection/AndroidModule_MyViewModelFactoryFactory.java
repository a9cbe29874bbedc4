/*
 * Supplies a MyViewModelFactory by calling AndroidModule.myViewModelFactory(). A null result is
 * rejected with a NullPointerException that carries the given message. get() calls through the
 * stored module on every call; create builds the factory, and the static proxy makes the same call
 * on a module passed in.
 */
package com.zennorel.youfloattube.dependencyinjection;

import com.zennorel.youfloattube.MyViewModelFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_MyViewModelFactoryFactory implements Factory<MyViewModelFactory> {
  private final AndroidModule module;

  public AndroidModule_MyViewModelFactoryFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public MyViewModelFactory get() {
    // Nothing is cached here; the component wraps this factory in DoubleCheck to keep a single
    // instance.
    return Preconditions.checkNotNull(
        module.myViewModelFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AndroidModule_MyViewModelFactoryFactory create(AndroidModule module) {
    return new AndroidModule_MyViewModelFactoryFactory(module);
  }

  public static MyViewModelFactory proxyMyViewModelFactory(AndroidModule instance) {
    return Preconditions.checkNotNull(
        instance.myViewModelFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
