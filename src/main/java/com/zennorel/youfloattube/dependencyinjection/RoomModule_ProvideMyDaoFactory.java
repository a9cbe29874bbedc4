/*
 * Creates a MyDao by passing the database from the injected provider to RoomModule.provideMyDao,
 * and throws a NullPointerException if the module returns null. The database is requested only
 * when get() runs, so building this factory creates nothing. The static proxy takes an existing
 * MyDatabase instead of a provider.
 */
package com.zennorel.youfloattube.dependencyinjection;

import com.zennorel.youfloattube.database.MyDao;
import com.zennorel.youfloattube.database.MyDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RoomModule_ProvideMyDaoFactory implements Factory<MyDao> {
  private final RoomModule module;

  private final Provider<MyDatabase> myDatabaseProvider;

  public RoomModule_ProvideMyDaoFactory(
      RoomModule module, Provider<MyDatabase> myDatabaseProvider) {
    this.module = module;
    this.myDatabaseProvider = myDatabaseProvider;
  }

  @Override
  public MyDao get() {
    // Within the component myDatabaseProvider is a DoubleCheck provider, so every DAO request sees
    // the same database instance.
    return Preconditions.checkNotNull(
        module.provideMyDao(myDatabaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RoomModule_ProvideMyDaoFactory create(
      RoomModule module, Provider<MyDatabase> myDatabaseProvider) {
    return new RoomModule_ProvideMyDaoFactory(module, myDatabaseProvider);
  }

  public static MyDao proxyProvideMyDao(RoomModule instance, MyDatabase myDatabase) {
    return Preconditions.checkNotNull(
        instance.provideMyDao(myDatabase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
