/*
 * Caches one video_item row's views (title, thumbnail, wrapper, add icon, channel name and
 * duration), each found by id once. VideosAdapter can then rebind them on every recycle.
 */
package com.zennorel.youfloattube

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class ViewHolder constructor(view:View):RecyclerView.ViewHolder(view){
    val title=view.findViewById<TextView>(R.id.tv_title)
    val img=view.findViewById<ImageView>(R.id.iv_thumb)
    /**
     * Nullable, so VideosAdapter sets its listener through a safe call.
     */
    var wrapper: ConstraintLayout? =view.findViewById(R.id.cl_wrapper)
    val add=view.findViewById<ImageView>(R.id.iv_add)
    val channelName=view.findViewById<TextView>(R.id.tv_channel_name)
    val tvDuration=view.findViewById<TextView>(R.id.tv_duration)
}
