/*
 * Callbacks from a track list: play a track, or add it.
 */
package com.zennorel.youfloattube

interface OnTrackClickedListener {
    fun onTrackClick(item: Track)
    fun onTrackAddClick(item: Track)
}
