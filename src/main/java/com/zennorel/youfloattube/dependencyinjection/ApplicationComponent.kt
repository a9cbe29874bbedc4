/*
 * Declares the singleton Dagger component that combines AndroidModule, NetworkingModule and
 * RoomModule; Dagger generates its implementation. The inject methods fill the @Inject members of
 * the listed activities, fragments and service, and the two provision methods hand out graph
 * objects directly. Because all three modules take constructor arguments, an instance of each must
 * be supplied when the component is built.
 */
package com.zennorel.youfloattube.dependencyinjection

import android.app.Application

import com.zennorel.youfloattube.AddTracksActivity
import com.zennorel.youfloattube.BackupActivity
import com.zennorel.youfloattube.BaseActivity
import com.zennorel.youfloattube.LibraryFragment
import com.zennorel.youfloattube.MainActivity
import com.zennorel.youfloattube.MiniModeService
import com.zennorel.youfloattube.MoreFragment
import com.zennorel.youfloattube.PlayActivity
import com.zennorel.youfloattube.PlaylistFragment
import com.zennorel.youfloattube.SearchFragment
import com.zennorel.youfloattube.SongslistFragment

import dagger.Component

import javax.inject.Singleton

import retrofit2.Retrofit

@Singleton
@Component(modules = arrayOf(AndroidModule::class, NetworkingModule::class, RoomModule::class))
interface ApplicationComponent {

    //Inject methods
    fun inject(addTracksActivity: AddTracksActivity)

    fun inject(application: Application)

    fun inject(libraryFragment: LibraryFragment)

    fun inject(miniModeService: MiniModeService)

    fun inject(moreFragment: MoreFragment)

    fun inject(playlistFragment: PlaylistFragment)

    fun inject(searchFragment: SearchFragment)

    fun inject(backupActivity: BackupActivity)

    fun inject(baseActivity: BaseActivity)

    fun inject(playActivity: PlayActivity)

    fun inject(mainActivity: MainActivity)

    fun inject(songslistFragment: SongslistFragment)
    //provision methods
    fun provideAppContext(): Application

    fun providesRetrofitClient(): Retrofit

}
