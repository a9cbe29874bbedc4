/*
 * Holds one playlist row's title, multi-image thumbnail, wrapper, remove icon and track-count
 * views. Each view is looked up by id once when the holder is built, so rebinding a recycled row
 * does not search the view tree again.
 */
package com.zennorel.youfloattube

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.stfalcon.multiimageview.MultiImageView

class PlaylistViewHolder constructor(view:View): RecyclerView.ViewHolder(view){
    val title=view.findViewById<TextView>(R.id.tv_title)
    val img=view.findViewById<MultiImageView>(R.id.iv_thumb)
    /**
     * Nullable var, so callers must use safe calls on the wrapper.
     */
    var wrapper: ConstraintLayout? =view.findViewById(R.id.cl_wrapper)
    val remove=view.findViewById<ImageView>(R.id.iv_add)
    val tracks=view.findViewById<TextView>(R.id.tv_tracks)
}
