/*
 * Shows a list of Video items as RecyclerView rows. onCreateViewHolder inflates video_item and
 * wraps it in a ViewHolder. onBindViewHolder fills the title, the Picasso-loaded thumbnail, the
 * channel and a formatted duration. Row taps and add-icon taps reach the listener with the bound
 * Video.
 */
package com.zennorel.youfloattube

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import com.squareup.picasso.Picasso

class VideosAdapter constructor(val items:ArrayList<Video>, val context: Context?, val onVideoClickedListener:OnVideoClickedListener): RecyclerView.Adapter<ViewHolder>(){
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.i("jhbvhb","jhghgbj "+items[position].title)
        holder.title?.text=items[position].title

        Picasso.get().load(items[position].thumbnail).into(holder.img)
        // Each bind replaces both listeners, so a recycled row never keeps the previous item's
        // handler.
        holder.wrapper?.setOnClickListener {
            onVideoClickedListener.onItemClick(items[position])
        }
        holder.add?.setOnClickListener {
            onVideoClickedListener.onItemAddClick(items[position])
        }
        holder.channelName.text=items[position].channelName
        // With an empty duration, tvDuration is emptied too.
        if (items[position].duration!="") {
            val hours=Integer.parseInt(items[position].duration)/3600
            val minutes=(Integer.parseInt(items[position].duration)-(hours*3600))/60
            val seconds=(Integer.parseInt(items[position].duration)-(hours*3600)-(minutes*60))
            // Hours appear only when nonzero, so 125 shows as 02:05.
            if(hours==0) {
                holder.tvDuration.text="${String.format("%02d",minutes)}:${String.format("%02d",seconds)}"
            }
            else {
                holder.tvDuration.text="${String.format("%02d",hours)}:${String.format("%02d",minutes)}:${String.format("%02d",seconds)}"
            }
        } else {
            holder.tvDuration.text=""
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout params.
        val v=LayoutInflater.from(context).inflate(R.layout.video_item,parent,false)
        return ViewHolder(v)
    }
}
