/*
 * Supplies app-wide Android objects to the Dagger graph from the Application passed in at
 * construction; each provider is scoped @Singleton, so a component builds each object once and
 * reuses it.
 */
package com.zennorel.youfloattube.dependencyinjection

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.zennorel.youfloattube.MyViewModelFactory
import com.google.firebase.analytics.FirebaseAnalytics

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AndroidModule(private val app: Application) {

    @Provides
    @Singleton
    fun provideAppContext(): Context {
        return app
    }

    @Provides
    @Singleton
    fun provideApplication(): Application {
        return app
    }

    @Provides
    @Singleton
    fun provideFirebase(): FirebaseAnalytics {
        return FirebaseAnalytics.getInstance(app)
    }

    @Provides
    @Singleton
    fun provideSharedPrefs(): SharedPreferences {
        // Every holder of this instance reads and writes the same private preferences file, so its
        // keys are shared across the whole app.
        return app.getSharedPreferences("youfloattube", Context.MODE_PRIVATE)
    }

    @Provides
    @Singleton
    fun myViewModelFactory(): MyViewModelFactory {
        return MyViewModelFactory()
    }
}
