/*
 * Wraps MyDao behind one class that RoomModule provides as a singleton; each method passes its
 * arguments straight to the matching DAO call and returns its result unchanged, with no caching,
 * mapping or threading of its own. Because the database is built with allowMainThreadQueries,
 * these calls run synchronously on whatever thread makes them.
 */
package com.zennorel.youfloattube.dependencyinjection

import com.zennorel.youfloattube.database.MyDao
import com.zennorel.youfloattube.database.PlaylistDetails
import com.zennorel.youfloattube.database.PlaylistVideo
import com.zennorel.youfloattube.database.RecentlyPlayed
import com.zennorel.youfloattube.database.VideoDetails

/**
 * myDao is a public var; replacing it redirects every later call, since each method reads the
 * field at call time.
 */
class MyRepository(var myDao: MyDao) {

    fun insertVideoDetails(videoDetails: VideoDetails) = myDao.insertVideoDetails(videoDetails)

    fun insertPlaylistDetails(playlistDetails: PlaylistDetails) =
            myDao.insertPlaylistDetails(playlistDetails)

    fun deletePlaylistDetails(id: String) = myDao.deletePlaylistDetails(id)

    fun getPlaylists(): List<PlaylistDetails> = myDao.getPlaylists()

    fun getVideoList(): List<VideoDetails> {
        return myDao.getVideoList()
    }

    fun getVideoListByQuery(query: String): List<VideoDetails> {
        return myDao.getVideoListByQuery(query)
    }

    fun getSuggetionsListByQuery(query: String): List<String> {
        return myDao.getSuggetionsListByQuery(query)
    }


    fun deleteVideo(id: String) = myDao.deleteVideo(id)

    /**
     * getNextVideo and getPrevVideo take a video id and return a single VideoDetails rather than a
     * list, passing the DAO's row through as is.
     */
    fun getNextVideo(videoId: String): VideoDetails {
        return myDao.getNextVideo(videoId)
    }

    fun getPrevVideo(videoId: String): VideoDetails {
        return myDao.getPrevVideo(videoId)
    }

    fun getRecentlyAdded(): List<VideoDetails> {
        return myDao.getRecentlyAdded()
    }

    fun insertRecentlyPlayed(recentlyPlayed: RecentlyPlayed) =
            myDao.insertRecentlyPlayed(recentlyPlayed)

    fun getRecentlyPlayed(): List<RecentlyPlayed> {
        return myDao.getRecentlyPlayed()
    }

    fun deleteFromRecentlyPlayed(id: String) = myDao.deleteFromRecentlyPlayed(id)

    fun getPlaylistSongs(id: String): List<VideoDetails> {
        return myDao.getPlaylistSongs(id)
    }

    fun addVideoToPlaylist(playlistVideo: PlaylistVideo) {
        myDao.addVideoToPlaylist(playlistVideo)
    }

    fun getTracksCountInPlaylist(id: String): Int {
        return myDao.getTracksCountInPlaylist(id)
    }

    /**
     * Returns the DAO's PlaylistVideo instead of a Boolean, so callers judge presence from that
     * value.
     */
    fun isSongPresentInPlaylist(playlistId: String, videoId: String): PlaylistVideo {
        return myDao.isSongPresentInPlaylist(playlistId, videoId)
    }

    fun deleteFromPlaylist(playlistId: String, videoId: String) =
            myDao.deleteFromPlaylist(playlistId, videoId)

    fun deleteFromAllPlaylists(videoId: String) = myDao.deleteFromAllPlaylists(videoId)
    fun deletePlaylist(playlistId: String) = myDao.deletePlaylist(playlistId)
}
