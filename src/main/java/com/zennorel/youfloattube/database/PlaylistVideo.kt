/*
 * Links a playlistId to a videoId; nothing here stops the same pair repeating.
 */
package com.zennorel.youfloattube.database

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity
data class PlaylistVideo(
    @PrimaryKey(autoGenerate = true)
    var _id: Int,

    var playlistId:String,
    var videoId:String
)
