/*
 * Registers the four entity tables at schema version 1 and exposes MyDao for all access.
 */
package com.zennorel.youfloattube.database

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase

@Database(entities = [VideoDetails::class,PlaylistDetails::class,RecentlyPlayed::class,PlaylistVideo::class], version = 1)
abstract class MyDatabase : RoomDatabase() {

    abstract fun myDao(): MyDao


}
