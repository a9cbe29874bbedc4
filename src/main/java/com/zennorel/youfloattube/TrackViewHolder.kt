/*
 * Looks up a track row's views once, when the holder is built, so the adapter can bind each row
 * from these fields without searching the view tree again.
 */
package com.zennorel.youfloattube

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * Same ids and fields as LibraryViewHolder; iv_add is exposed as remove.
 */
class TrackViewHolder constructor(view: View): RecyclerView.ViewHolder(view){
    val title=view.findViewById<TextView>(R.id.tv_title)
    val img=view.findViewById<ImageView>(R.id.iv_thumb)
    /**
     * Declared nullable, so a layout without cl_wrapper leaves this null.
     */
    var wrapper: ConstraintLayout? =view.findViewById(R.id.cl_wrapper)
    val remove=view.findViewById<ImageView>(R.id.iv_add)
    val channelName=view.findViewById<TextView>(R.id.tv_channel_name)
    val tvDuration=view.findViewById<TextView>(R.id.tv_duration)}
