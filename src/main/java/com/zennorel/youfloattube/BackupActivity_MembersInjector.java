/*
 * Sets the database field of a BackupActivity from a stored provider. Each injectMembers call asks
 * the provider again, so a repeated call overwrites the field with whatever the provider returns
 * at that moment.
 */
package com.zennorel.youfloattube;

import com.zennorel.youfloattube.database.MyDatabase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BackupActivity_MembersInjector implements MembersInjector<BackupActivity> {
  private final Provider<MyDatabase> databaseProvider;

  public BackupActivity_MembersInjector(Provider<MyDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  public static MembersInjector<BackupActivity> create(Provider<MyDatabase> databaseProvider) {
    return new BackupActivity_MembersInjector(databaseProvider);
  }

  @Override
  public void injectMembers(BackupActivity instance) {
    injectDatabase(instance, databaseProvider.get());
  }

  public static void injectDatabase(BackupActivity instance, MyDatabase database) {
    instance.database = database;
  }
}
