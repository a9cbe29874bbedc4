/*
 * Callbacks from a video list: open a video, or add it.
 */
package com.zennorel.youfloattube

interface OnVideoClickedListener {
    fun onItemClick(item: Video)
    fun onItemAddClick(item: Video)
}
