/*
 * Holds one saved video per unique id, while _id grows with each insert, so getRecentlyAdded sorts
 * newest first and title drives next and previous.
 */
package com.zennorel.youfloattube.database

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "VideoDetails", indices = [Index(value = ["id"], unique = true)])
data class VideoDetails(

    @PrimaryKey(autoGenerate = true)
    var _id:Int,
    
    @ColumnInfo(name = "id")
    var id: String,

    var title: String,

    var thumbnail:String,

    var duration:String,

    var channelName:String

    )
