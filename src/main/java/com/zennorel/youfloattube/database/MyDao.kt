/*
 * Declares the Room queries over the four tables: saved videos, playlists, playlist membership
 * rows and recently played entries. Videos, playlists and recently played rows are matched by
 * their string id column, while PlaylistVideo joins a playlistId to a videoId. Removing a video or
 * playlist completely therefore takes its own delete plus the matching PlaylistVideo delete.
 */
package com.zennorel.youfloattube.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface MyDao {

    @Query("SELECT * FROM VideoDetails ORDER BY title")
    fun getVideoList(): List<VideoDetails>

    @Query("SELECT * FROM VideoDetails ORDER BY _id DESC")
    fun getRecentlyAdded(): List<VideoDetails>

    /**
     * The '%' on both sides matches the query anywhere in the title, so an empty query returns
     * every video.
     */
    @Query("SELECT * FROM VideoDetails WHERE title LIKE '%' || :query || '%' ORDER BY title")
    fun getVideoListByQuery(query: String): List<VideoDetails>

    @Query("SELECT title FROM VideoDetails WHERE title LIKE '%' || :query || '%' ORDER BY title")
    fun getSuggetionsListByQuery(query: String): List<String>


    /**
     * Because id has a unique index, inserting a video whose id already exists deletes the old row
     * first; with _id 0 a fresh _id is generated, so the video comes first in getRecentlyAdded.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVideoDetails(videoDetails: VideoDetails)

    /**
     * Title comparison is strict, so a video sharing the current title is skipped, and the
     * alphabetically last title has no next row.
     */
    @Query("select * from VideoDetails where title > (select title from VideoDetails where id= :videoId) order by title limit 1")
    fun getNextVideo(videoId:String):VideoDetails

    @Query("select * from VideoDetails where title < (select title from VideoDetails where id= :videoId) order by title DESC limit 1")
    fun getPrevVideo(videoId:String):VideoDetails

    @Query("DELETE FROM VideoDetails WHERE id = :id")
    fun deleteVideo(id: String): Int


    @Query("SELECT * FROM PlaylistDetails ORDER BY id DESC")
    fun getPlaylists(): List<PlaylistDetails>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPlaylistDetails(playlistDetails: PlaylistDetails)

    @Query("DELETE FROM PlaylistDetails WHERE id = :id")
    fun deletePlaylistDetails(id: String): Int

    /**
     * Clears only the membership rows; the playlist's own row is removed by deletePlaylistDetails.
     */
    @Query("DELETE FROM PlaylistVideo WHERE playlistId = :playlistId")
    fun deletePlaylist(playlistId: String): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRecentlyPlayed(recentlyPlayed: RecentlyPlayed)

    @Query("DELETE FROM RecentlyPlayed WHERE id = :id")
    fun deleteFromRecentlyPlayed(id: String): Int

    @Query("SELECT * FROM RecentlyPlayed ORDER BY _id DESC")
    fun getRecentlyPlayed(): List<RecentlyPlayed>


    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun addVideoToPlaylist(playlistVideo: PlaylistVideo)

    /**
     * The IN subquery returns each video once even if it is linked twice.
     */
    @Query("SELECT * FROM VideoDetails WHERE id IN (select videoId from PlaylistVideo where playlistId= :id)")
    fun getPlaylistSongs(id: String): List<VideoDetails>

    /**
     * Counts link rows, so a repeated pair counts twice.
     */
    @Query("SELECT COUNT (*) FROM PlaylistVideo WHERE playlistId= :id")
    fun getTracksCountInPlaylist(id: String): Int

    @Query("select * from PlaylistVideo where playlistId =:playlistId AND videoId =:videoId Limit 1")
    fun isSongPresentInPlaylist(playlistId: String, videoId: String): PlaylistVideo


    @Query("DELETE FROM PlaylistVideo WHERE playlistId = :playlistId AND videoId = :videoId")
    fun deleteFromPlaylist(playlistId: String, videoId: String): Int

    @Query("DELETE FROM PlaylistVideo WHERE videoId = :videoId")
    fun deleteFromAllPlaylists(videoId: String): Int


}
