/*
 * Fills the repository and database fields of an already built AddTracksActivity. The constructor
 * or create stores two providers. Each injectMembers run then takes one value from each provider
 * and hands it to a static setter, which only assigns the field.
 */
package com.zennorel.youfloattube;

import com.zennorel.youfloattube.database.MyDatabase;
import com.zennorel.youfloattube.dependencyinjection.MyRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddTracksActivity_MembersInjector implements MembersInjector<AddTracksActivity> {
  private final Provider<MyRepository> myRepositoryProvider;

  private final Provider<MyDatabase> databaseProvider;

  public AddTracksActivity_MembersInjector(Provider<MyRepository> myRepositoryProvider,
      Provider<MyDatabase> databaseProvider) {
    this.myRepositoryProvider = myRepositoryProvider;
    this.databaseProvider = databaseProvider;
  }

  public static MembersInjector<AddTracksActivity> create(
      Provider<MyRepository> myRepositoryProvider, Provider<MyDatabase> databaseProvider) {
    return new AddTracksActivity_MembersInjector(myRepositoryProvider, databaseProvider);
  }

  @Override
  public void injectMembers(AddTracksActivity instance) {
    // The repository is written before the database, so if the database provider throws, the
    // repository field is already set.
    injectMyRepository(instance, myRepositoryProvider.get());
    injectDatabase(instance, databaseProvider.get());
  }

  /**
   * Static, so a caller that already holds a repository can set the field directly without going
   * through a provider.
   */
  public static void injectMyRepository(AddTracksActivity instance,
      MyRepository myRepository) {
    instance.myRepository = myRepository;
  }

  public static void injectDatabase(AddTracksActivity instance, MyDatabase database) {
    instance.database = database;
  }
}
