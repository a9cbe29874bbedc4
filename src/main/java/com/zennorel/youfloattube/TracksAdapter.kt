/*
 * Shows Track entries as video_item rows with thumbnail, channel, formatted duration and a check
 * icon that tapping the row toggles. The flag is stored on each Track, so every bind redraws the
 * icon from it. As a SectionIndexer, getSections groups titles by first letter and records where
 * each letter first appears. getPositionForSection reads those records, so getSections must run
 * first.
 */
package com.zennorel.youfloattube

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.SectionIndexer

import com.squareup.picasso.Picasso

import java.util.ArrayList

class TracksAdapter(val items: ArrayList<Track>, val context: Context?, val onTrackClickedListener: OnTrackClickedListener) : RecyclerView.Adapter<TrackViewHolder>() ,
    SectionIndexer{



    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {

        holder?.title?.text=items[position].title
        Picasso.get().load(items[position].thumbnail).into(holder.img)
        holder.wrapper?.setOnClickListener {
            // Chooses the icon from the state before the flip below: an unchecked row turns green
            // as it becomes checked.
            if(items[position].check==false){
                holder?.remove?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_check_green))
            }else{
                holder?.remove?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_check_grey))
            }
            items[position].check = !items[position].check
        }
        holder.channelName.text=items[position].channelName


        if(!items[position].duration.equals("")){
            // Duration is whole seconds split into hours, minutes and seconds; e.g. "3725" gives
            // 1, 2, 5 and shows 01:02:05, while "125" gives 0 hours and shows 02:05.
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

        // Redraws the icon from the stored flag because a recycled holder may still show the
        // previous row's icon.
        if(items.get(position).check){
            holder?.remove?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_check_green))
        }else{
            holder?.remove?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_check_grey))
        }
        holder.remove.isClickable=false
    }



    override fun getItemCount(): Int {

        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        val view=LayoutInflater.from(context).inflate(R.layout.video_item,parent,false)
        return TrackViewHolder(view)
    }

    /**
     * First adapter position of each section, index-aligned with the array getSections returns.
     */
    private var mSectionPositions: ArrayList<Int>


    init {
        mSectionPositions = ArrayList(26)

    }

    override

    fun getSections(): Array<String> {
        val sections = ArrayList<String>(26)
        // positions are rebuilt together with the section list
        mSectionPositions.clear()
        val  size = items.size
        Log.i("wdwdwe","ewdwedwed size ${size}")
        for (i in 0 until size) {
            Log.i("wdwdwe","ewdwedwed ${items[i].title}")
            var  section = items[i].title[0].toString()
            section = section.toUpperCase()
            Log.i("wdwdwe","ewdwedwed sds ${section}")
            // Only a letter's first item is recorded, so sections keep first-appearance order:
            // titles Beta, alpha, Bravo give B, A at positions 0, 1.
            if (!sections.contains(section)) {
                sections.add(section)
                mSectionPositions.add(i)
            }
        }
        return sections.toTypedArray()
    }

    override
    fun getPositionForSection(sectionIndex: Int): Int {
        return mSectionPositions.get(sectionIndex)
    }

    override
    fun getSectionForPosition(position: Int): Int {
        return 0
    }
}
