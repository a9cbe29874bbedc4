/*
 * Shows playlists in a RecyclerView, one row per Playlist in items. Each bind fills in the title
 * and track count, sends row and remove clicks to the listener, and loads the playlist's songs
 * from the repository. It then clears the row's collage and starts up to four BitmapImageTask
 * downloads. Each task fetches a thumbnail off the main thread and adds it to the collage only if
 * the view's tag still holds the list that was set when the task started.
 */
package com.zennorel.youfloattube

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zennorel.youfloattube.dependencyinjection.MyRepository
import com.stfalcon.multiimageview.MultiImageView

import java.io.IOException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL

/**
 * Rows are read from items by position, and its size is the item count.
 */
class PlaylistAdapter(val items: ArrayList<Playlist>  , val context: Context?, val playlistClickedListener: OnPlaylistClickedListener, val myRepository: MyRepository) : RecyclerView.Adapter<PlaylistViewHolder>() {

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
       holder?.title?.text=items.get(position).title
        holder?.wrapper?.setOnClickListener {
            playlistClickedListener.onItemClick(items.get(position))
        }
        holder?.tracks!!.text="${items.get(position).tracks} Tracks"
        holder?.remove?.setOnClickListener{
            playlistClickedListener.onItemRemoveClick(items.get(position))
        }

        val list=ArrayList<Video>()


        // The repository is queried synchronously on each bind, by playlist id.
        val result =myRepository.getPlaylistSongs(items.get(position).id)

            for(i in result){
                list.add(Video(i.id,i.title,i.thumbnail,i.duration,i.channelName))
            }


        // Clearing removes images left from the row's previous binding before the new downloads
        // add theirs.
        holder?.img!!.clear()

        setPlayListImage(holder?.img!!,list)

    }
    fun setPlayListImage(img:MultiImageView, songs: List<Video>) {
        // Marks the collage with this bind's list; downloads of an earlier bind are then dropped.
        img.tag = songs
        // The collage shows at most the first four thumbnails
        for (i in songs.indices) {
            if (i<4){
                BitmapImageTask(img)
                    .execute(songs.get(i).thumbnail)
            }
        }

    }
    /**
     * The tag is captured in the constructor, so a task must be created after setPlayListImage
     * sets it.
     */
    inner class BitmapImageTask(v:View) : AsyncTask<String, Void, Bitmap>() {
        private var vRef:WeakReference<*>? = WeakReference<View>(v)
        // The bind this download is for.
        private val bind = v.tag

        override fun doInBackground(vararg urls: String): Bitmap? {
            try {
                val url = URL(urls.get(0))
                Log.i("sdfhdjk ", ":dsjfsjnds url "+url)
                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                // use closes the stream after decoding; undecodable data gives a null bitmap,
                // which onPostExecute skips.
                return input.use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(result:Bitmap?) {
            try {
                if (vRef!=null&&result!=null){
                    var iv:MultiImageView= vRef?.get() as MultiImageView
                    // This is an identity check: each rebind stores a new list in the tag, so a
                    // late download for an earlier bind adds nothing.
                    if (iv.tag === bind) iv?.addImage(result)
              }
            } catch (e: Exception) {

            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The row is inflated without attaching it to parent; RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val inflater=LayoutInflater.from(context)
        return PlaylistViewHolder(inflater.inflate(R.layout.playlist_item,parent,false))
    }

    private var mSectionPositions: java.util.ArrayList<Int>? = java.util.ArrayList(26)


}
