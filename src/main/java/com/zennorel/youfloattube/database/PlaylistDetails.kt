/*
 * Holds one playlist title per string id, which the unique index keeps to one row, so
 * insertPlaylistDetails with a known id replaces that row.
 */
package com.zennorel.youfloattube.database

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "PlaylistDetails", indices = [Index(value = ["id"], unique = true)])
data class PlaylistDetails(

    @PrimaryKey(autoGenerate = true)
    var _id:Int,

    @ColumnInfo(name = "id")
    var id: String,

    var title: String

    )
