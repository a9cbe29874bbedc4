/*
 * Chains the persistence objects: one Room database built from the constructor's Application, its
 * DAO, and a MyRepository over that DAO, each scoped @Singleton so the graph shares one of each.
 */
package com.zennorel.youfloattube.dependencyinjection

import android.app.Application
import android.arch.persistence.room.Room

import com.zennorel.youfloattube.Global
import com.zennorel.youfloattube.database.MyDao
import com.zennorel.youfloattube.database.MyDatabase

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class RoomModule(var application: Application) {

    @Provides
    @Singleton
    fun provideMyRepository(myDao: MyDao): MyRepository{
        return MyRepository(myDao)
    }

    @Provides
    @Singleton
    fun provideMyDao(myDatabase: MyDatabase): MyDao{
        return myDatabase.myDao()
    }

    @Provides
    @Singleton
    fun provideMyDatabase(): MyDatabase{
        return Room.databaseBuilder(
                application,
                MyDatabase::class.java,
                Global.DATABASE_NAME
        )
                .allowMainThreadQueries()
                .build()
    }
}
