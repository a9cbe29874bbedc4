/*
 * Creates a MyDatabase by calling RoomModule.provideMyDatabase() and throws a NullPointerException
 * with the given message if it returns null. get() calls the module every time; the static proxy
 * does the same with a module passed in.
 */
package com.zennorel.youfloattube.dependencyinjection;

import com.zennorel.youfloattube.database.MyDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RoomModule_ProvideMyDatabaseFactory implements Factory<MyDatabase> {
  private final RoomModule module;

  public RoomModule_ProvideMyDatabaseFactory(RoomModule module) {
    this.module = module;
  }

  @Override
  public MyDatabase get() {
    // Single-instance behaviour comes from the DoubleCheck wrapper the component places around
    // this factory.
    return Preconditions.checkNotNull(
        module.provideMyDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RoomModule_ProvideMyDatabaseFactory create(RoomModule module) {
    return new RoomModule_ProvideMyDatabaseFactory(module);
  }

  public static MyDatabase proxyProvideMyDatabase(RoomModule instance) {
    return Preconditions.checkNotNull(
        instance.provideMyDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
