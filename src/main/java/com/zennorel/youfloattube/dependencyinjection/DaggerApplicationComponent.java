/*
 * Builds the application's object graph from three modules and injects activities, fragments and a
 * service with shared instances. build() requires all three modules, then initialize wires each
 * provider and wraps every one in DoubleCheck. As a result each object is made on its first get()
 * and reused afterwards by this component. Dependencies are passed as providers, in a chain: the
 * HTTP cache takes the Application, the OkHttp client takes the cache, Retrofit takes Gson and the
 * client, the DAO takes the database and the repository takes the DAO. Each provider must
 * therefore be assigned before the ones that take it. The inject methods other than those for
 * Application and PlayActivity forward to helpers that set fields through the matching
 * MembersInjector.
 */
package com.zennorel.youfloattube.dependencyinjection;

import android.app.Application;

import com.zennorel.youfloattube.AddTracksActivity;
import com.zennorel.youfloattube.AddTracksActivity_MembersInjector;
import com.zennorel.youfloattube.BackupActivity;
import com.zennorel.youfloattube.BackupActivity_MembersInjector;
import com.zennorel.youfloattube.BaseActivity;
import com.zennorel.youfloattube.BaseActivity_MembersInjector;
import com.zennorel.youfloattube.LibraryFragment;
import com.zennorel.youfloattube.LibraryFragment_MembersInjector;
import com.zennorel.youfloattube.MainActivity;
import com.zennorel.youfloattube.MainActivity_MembersInjector;
import com.zennorel.youfloattube.MiniModeService;
import com.zennorel.youfloattube.MiniModeService_MembersInjector;
import com.zennorel.youfloattube.MoreFragment;
import com.zennorel.youfloattube.MoreFragment_MembersInjector;
import com.zennorel.youfloattube.MyViewModelFactory;
import com.zennorel.youfloattube.PlayActivity;
import com.zennorel.youfloattube.PlaylistFragment;
import com.zennorel.youfloattube.PlaylistFragment_MembersInjector;
import com.zennorel.youfloattube.SearchFragment;
import com.zennorel.youfloattube.SearchFragment_MembersInjector;
import com.zennorel.youfloattube.SongslistFragment;
import com.zennorel.youfloattube.SongslistFragment_MembersInjector;
import com.zennorel.youfloattube.database.MyDao;
import com.zennorel.youfloattube.database.MyDatabase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Every provider field is assigned once in initialize and then shared by all inject calls, so
   * each injected object of a type receives the same instance.
   */
  private Provider<Gson> providesGsonProvider;

  private Provider<Application> provideApplicationProvider;

  private Provider<Cache> providesHttpCacheProvider;

  private Provider<OkHttpClient> providesOkhttpClientProvider;

  private Provider<Retrofit> providesRetrofitClientProvider;

  private Provider<MyViewModelFactory> myViewModelFactoryProvider;

  private Provider<FirebaseAnalytics> provideFirebaseProvider;

  private Provider<MyDatabase> provideMyDatabaseProvider;

  private Provider<MyDao> provideMyDaoProvider;

  private Provider<MyRepository> provideMyRepositoryProvider;

  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Gson needs nothing else, but it must exist before the Retrofit provider below is built from
    // it.
    this.providesGsonProvider =
        DoubleCheck.provider(NetworkingModule_ProvidesGsonFactory.create(builder.networkingModule));
    this.provideApplicationProvider =
        DoubleCheck.provider(AndroidModule_ProvideApplicationFactory.create(builder.androidModule));
    // The cache receives the Application provider rather than an Application, so neither is
    // created until the cache is first requested.
    this.providesHttpCacheProvider =
        DoubleCheck.provider(
            NetworkingModule_ProvidesHttpCacheFactory.create(
                builder.networkingModule, provideApplicationProvider));
    this.providesOkhttpClientProvider =
        DoubleCheck.provider(
            NetworkingModule_ProvidesOkhttpClientFactory.create(
                builder.networkingModule, providesHttpCacheProvider));
    // Retrofit takes the same Gson and OkHttp providers, so every Retrofit user shares one client
    // and one HTTP cache.
    this.providesRetrofitClientProvider =
        DoubleCheck.provider(
            NetworkingModule_ProvidesRetrofitClientFactory.create(
                builder.networkingModule, providesGsonProvider, providesOkhttpClientProvider));
    // No other provider takes these two, so their place in the order does not matter.
    this.myViewModelFactoryProvider =
        DoubleCheck.provider(AndroidModule_MyViewModelFactoryFactory.create(builder.androidModule));
    this.provideFirebaseProvider =
        DoubleCheck.provider(AndroidModule_ProvideFirebaseFactory.create(builder.androidModule));
    // Database, DAO and repository form a chain, so the first get() on the repository creates all
    // three.
    this.provideMyDatabaseProvider =
        DoubleCheck.provider(RoomModule_ProvideMyDatabaseFactory.create(builder.roomModule));
    this.provideMyDaoProvider =
        DoubleCheck.provider(
            RoomModule_ProvideMyDaoFactory.create(builder.roomModule, provideMyDatabaseProvider));
    this.provideMyRepositoryProvider =
        DoubleCheck.provider(
            RoomModule_ProvideMyRepositoryFactory.create(builder.roomModule, provideMyDaoProvider));
  }

  @Override
  public Retrofit providesRetrofitClient() {
    return providesRetrofitClientProvider.get();
  }

  @Override
  public Application provideAppContext() {
    return provideApplicationProvider.get();
  }

  @Override
  public void inject(Application application) {}

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(SearchFragment searchFragment) {
    injectSearchFragment(searchFragment);
  }

  @Override
  public void inject(LibraryFragment libraryFragment) {
    injectLibraryFragment(libraryFragment);
  }

  @Override
  public void inject(BaseActivity baseActivity) {
    injectBaseActivity(baseActivity);
  }

  @Override
  public void inject(SongslistFragment songslistFragment) {
    injectSongslistFragment(songslistFragment);
  }

  @Override
  public void inject(PlaylistFragment playlistFragment) {
    injectPlaylistFragment(playlistFragment);
  }

  @Override
  public void inject(MoreFragment moreFragment) {
    injectMoreFragment(moreFragment);
  }

  @Override
  public void inject(PlayActivity playActivity) {}

  @Override
  public void inject(AddTracksActivity addTracksActivity) {
    injectAddTracksActivity(addTracksActivity);
  }

  @Override
  public void inject(BackupActivity backupActivity) {
    injectBackupActivity(backupActivity);
  }

  @Override
  public void inject(MiniModeService miniModeService) {
    injectMiniModeService(miniModeService);
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    // Because every get() returns the component's single instance, MainActivity and the fragments
    // share one repository and one view model factory.
    MainActivity_MembersInjector.injectViewModelFactory(instance, myViewModelFactoryProvider.get());
    MainActivity_MembersInjector.injectMyRepository(instance, provideMyRepositoryProvider.get());
    return instance;
  }

  private SearchFragment injectSearchFragment(SearchFragment instance) {
    SearchFragment_MembersInjector.injectMFirebaseAnalytics(
        instance, provideFirebaseProvider.get());
    SearchFragment_MembersInjector.injectMyRepository(
        instance, provideMyRepositoryProvider.get());
    // The first Retrofit request also creates Gson, the Application, the HTTP cache and the OkHttp
    // client behind it.
    SearchFragment_MembersInjector.injectRetrofit(instance, providesRetrofitClientProvider.get());
    return instance;
  }

  private LibraryFragment injectLibraryFragment(LibraryFragment instance) {
    LibraryFragment_MembersInjector.injectMyRepository(
        instance, provideMyRepositoryProvider.get());
    return instance;
  }

  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectRetrofit(instance, providesRetrofitClientProvider.get());
    // BaseActivity receives the database itself rather than the repository.
    BaseActivity_MembersInjector.injectDatabase(instance, provideMyDatabaseProvider.get());
    BaseActivity_MembersInjector.injectMFirebaseAnalytics(instance, provideFirebaseProvider.get());
    return instance;
  }

  private SongslistFragment injectSongslistFragment(SongslistFragment instance) {
    SongslistFragment_MembersInjector.injectMFirebaseAnalytics(
        instance, provideFirebaseProvider.get());
    SongslistFragment_MembersInjector.injectMyRepository(
        instance, provideMyRepositoryProvider.get());
    return instance;
  }

  private PlaylistFragment injectPlaylistFragment(PlaylistFragment instance) {
    PlaylistFragment_MembersInjector.injectMyRepository(
        instance, provideMyRepositoryProvider.get());
    return instance;
  }

  private MoreFragment injectMoreFragment(MoreFragment instance) {
    MoreFragment_MembersInjector.injectMFirebaseAnalytics(
        instance, provideFirebaseProvider.get());
    MoreFragment_MembersInjector.injectMyRepository(instance, provideMyRepositoryProvider.get());
    return instance;
  }

  private AddTracksActivity injectAddTracksActivity(AddTracksActivity instance) {
    AddTracksActivity_MembersInjector.injectMyRepository(
        instance, provideMyRepositoryProvider.get());
    // The repository's DAO was provided from this same single database instance.
    AddTracksActivity_MembersInjector.injectDatabase(instance, provideMyDatabaseProvider.get());
    return instance;
  }

  private BackupActivity injectBackupActivity(BackupActivity instance) {
    BackupActivity_MembersInjector.injectDatabase(instance, provideMyDatabaseProvider.get());
    return instance;
  }

  private MiniModeService injectMiniModeService(MiniModeService instance) {
    MiniModeService_MembersInjector.injectRetrofit(instance, providesRetrofitClientProvider.get());
    // The service shares the same Retrofit and repository instances as the activities and
    // fragments.
    MiniModeService_MembersInjector.injectRepository(instance, provideMyRepositoryProvider.get());
    return instance;
  }

  /**
   * Collects the three modules; each setter rejects null immediately and returns the builder for
   * chaining.
   */
  public static final class Builder {
    private NetworkingModule networkingModule;

    private AndroidModule androidModule;

    private RoomModule roomModule;

    private Builder() {}

    public ApplicationComponent build() {
      // A missing module fails here with an IllegalStateException naming its class, before any
      // provider is wired.
      if (networkingModule == null) {
        throw new IllegalStateException(
            NetworkingModule.class.getCanonicalName() + " must be set");
      }
      if (androidModule == null) {
        throw new IllegalStateException(AndroidModule.class.getCanonicalName() + " must be set");
      }
      if (roomModule == null) {
        throw new IllegalStateException(RoomModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder androidModule(AndroidModule androidModule) {
      this.androidModule = Preconditions.checkNotNull(androidModule);
      return this;
    }

    public Builder networkingModule(NetworkingModule networkingModule) {
      this.networkingModule = Preconditions.checkNotNull(networkingModule);
      return this;
    }

    public Builder roomModule(RoomModule roomModule) {
      this.roomModule = Preconditions.checkNotNull(roomModule);
      return this;
    }
  }
}
