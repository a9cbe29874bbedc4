/*
 * Shows a queue of Track entries as upnext_adapter rows and forwards row taps and add-button taps
 * to the OnTrackClickedListener. Here check marks the track whose "playing" label is shown.
 * Duration formatting matches the track list: whole seconds become mm:ss, or hh:mm:ss from one
 * hour up.
 */
package com.zennorel.youfloattube

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import java.util.ArrayList

class UpNextAdapter(val items: ArrayList<Track>, val context: Context?, val onTrackClickedListener: OnTrackClickedListener) : RecyclerView.Adapter<UpNextAdapter.UpNextViewHolder>() {

    override fun onBindViewHolder(holder: UpNextAdapter.UpNextViewHolder, position: Int) {
        // Any exception while binding, such as toInt failing on a non-numeric duration, is
        // swallowed, leaving the row partly bound.
        try {
            holder?.title?.text=items[position].title
            Picasso.get().load(items[position].thumbnail).into(holder.img)
            // Each listener reports the Track at the bound position; add and row taps go to
            // separate callbacks.
            holder.ivAdd.setOnClickListener {
                onTrackClickedListener.onTrackAddClick(items[position])
            }
            holder.wrapper?.setOnClickListener {
                onTrackClickedListener.onTrackClick(items[position])
            }
            // GONE rather than INVISIBLE, so non-playing rows don't reserve the label's space.
            if (items[position].check) holder.playing.visibility = View.VISIBLE else holder.playing.visibility = View.GONE

            holder.channelName.text=items[position].channelName


            if(!items[position].duration.equals("")){
                // E.g. "59" gives 00:59 and "3600" gives 01:00:00.
                var hour= (items[position].duration.toInt()/3600)
                var minute=(items[position].duration.toInt()-hour*3600)/60
                var seconds=items[position].duration.toInt()-hour*3600-minute*60
                if(hour==0){
                    holder.tvDuration.text="" + String.format("%02d", minute) + ":" + String.format("%02d", seconds)
                }else{
                    holder.tvDuration.text="" + String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds);
                }
            }else{
                holder.tvDuration.text=""
            }
        }catch (ex: Exception){}
    }



    override fun getItemCount(): Int {
        return items.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpNextViewHolder {
        val view=LayoutInflater.from(context).inflate(R.layout.upnext_adapter,parent,false)
        return UpNextViewHolder(view)
    }

    /**
     * Looks up each child view once per inflated row so binds don't search the hierarchy again.
     */
    class UpNextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title=view?.findViewById<TextView>(R.id.tv_title)
        val img=view?.findViewById<ImageView>(R.id.iv_thumb)
        var wrapper=view?.findViewById<ConstraintLayout>(R.id.cl_wrapper)
        val playing=view.findViewById<TextView>(R.id.tv_playing)
        val channelName=view.findViewById<TextView>(R.id.tv_channel_name)
        val tvDuration=view.findViewById<TextView>(R.id.tv_duration)
        val ivAdd =view.findViewById<AppCompatImageView>(R.id.iv_add)
    }
}
