/*
 * Binds a list of Video objects to video_item rows in a RecyclerView and supplies fast-scroll
 * sections keyed by each title's first letter. Each row shows the title, channel name, a thumbnail
 * loaded by Picasso and a formatted duration. Taps on the row and on its delete icon pass that
 * row's video to the listener. getSections fills mSectionPositions, which getPositionForSection
 * reads, so sections must be built first.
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

class LibraryAdapter(val items: ArrayList<Video>, val context: Context?, val onVideoClickedListener: OnVideoClickedListener) :
    RecyclerView.Adapter<LibraryViewHolder>(),SectionIndexer {


    override fun onBindViewHolder(holder: LibraryViewHolder, position: Int) {

        holder.title?.text = items[position].title
        Picasso.get().load(items[position].thumbnail).into(holder.img)

             holder.wrapper?.setOnClickListener {

                 val video_selected = items[position]

                 onVideoClickedListener.onItemClick(video_selected)
             }

        // The context is dereferenced with !!, so binding with a null context throws.
        holder.remove.setImageDrawable(ContextCompat.getDrawable(context!!,R.drawable.ic_delete))
        // The delete icon hands the bound video to onItemAddClick.
        holder.remove.setOnClickListener {
            val video_selected = items[position]

            onVideoClickedListener.onItemAddClick(video_selected)
        }

        holder.channelName.text = items[position].channelName


        // duration is given in seconds; shown as mm:ss or hh:mm:ss
        if (items[position].duration != "") {
            // Example: "3725" gives h=1, m=2, s=5 and shows 01:02:05, while "125" gives h=0 and
            // shows 02:05. A non-numeric duration makes toInt throw.
            val h = items[position].duration.toInt() / 3600
            val m = (items[position].duration.toInt() - h * 3600) / 60
            val s = items[position].duration.toInt() - (h * 3600 + m * 60)
            if (h == 0)
                holder.tvDuration.text = String.format("%02d", m) + ":" + String.format("%02d", s)
            else
                holder.tvDuration.text =
                    String.format("%02d", h) + ":" + String.format("%02d", m) + ":" + String.format(
                        "%02d",
                        s
                    )

        } else
            holder.tvDuration.text = ""



    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryViewHolder {

        val v = LayoutInflater.from(context).inflate(R.layout.video_item,parent,false)

        return LibraryViewHolder(v)
    }

    /**
     * Holds the first item index of each section, in the same order as the array from getSections,
     * and stays empty until that runs.
     */
    private var mSectionPositions: ArrayList<Int> = ArrayList(26)

    override fun getPositionForSection(sectionIndex: Int): Int {
        return mSectionPositions[sectionIndex]
    }

    override fun getSections(): Array<String> {
        val sections = ArrayList<String>(26)
        // positions must match the sections built below
        mSectionPositions.clear()
        val itemCount = items.size
        Log.i("wdwdwe" , "ewdwedwed size "+ itemCount)

        for (i in 0 until itemCount) {
            Log.i("wdwdwe" , "ewdwedwed "+items[i].title)

            // Sections are upper-cased first letters, and an empty title throws here. Only the
            // first occurrence of each letter is kept, so titles that are not in alphabetical
            // order give unsorted sections.
            val section = items[i].title[0].toString().toUpperCase()
            Log.i("wdwdwe" , "ewdwedwed sds "+section)
            if (!sections.contains(section)) {
                sections.add(section)
                mSectionPositions.add(i)
            }
        }
        return sections.toTypedArray<String>()
    }

    /**
     * Every position maps to section 0.
     */
    override fun getSectionForPosition(position: Int): Int {
        return 0
    }
}
