/*
 * Uses the same columns as VideoDetails in its own table; the unique id index makes a replay
 * replace its row, and a new _id moves it first in getRecentlyPlayed.
 */
package com.zennorel.youfloattube.database

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "RecentlyPlayed", indices = [Index(value = ["id"], unique = true)])
data class RecentlyPlayed(

    @PrimaryKey(autoGenerate = true)
    var _id:Int,

    @ColumnInfo(name = "id")
    var id: String,

    var title: String,

    var thumbnail:String,

    var duration:String,

    var channelName:String

    )
