/*
 * Gives a MiniModeService its Retrofit client and repository. The providers are kept from
 * construction. Each injectMembers run fetches one value from each, Retrofit first, and writes
 * them through the static setters.
 */
package com.zennorel.youfloattube;

import com.zennorel.youfloattube.dependencyinjection.MyRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class MiniModeService_MembersInjector
    implements MembersInjector<MiniModeService> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<MyRepository> repositoryProvider;

  public MiniModeService_MembersInjector(Provider<Retrofit> retrofitProvider,
      Provider<MyRepository> repositoryProvider) {
    this.retrofitProvider = retrofitProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<MiniModeService> create(
      Provider<Retrofit> retrofitProvider, Provider<MyRepository> repositoryProvider) {
    return new MiniModeService_MembersInjector(retrofitProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(MiniModeService instance) {
    // If the repository provider throws, the Retrofit field has already been replaced.
    injectRetrofit(instance, retrofitProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRetrofit(MiniModeService instance, Retrofit retrofit) {
    // A plain field write with no null check; a second call overwrites the earlier client.
    instance.retrofit = retrofit;
  }

  public static void injectRepository(MiniModeService instance, MyRepository repository) {
    instance.repository = repository;
  }
}
