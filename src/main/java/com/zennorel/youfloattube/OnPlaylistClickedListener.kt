/*
 * Callbacks from a playlist list: open a playlist, or remove it.
 */
package com.zennorel.youfloattube

interface OnPlaylistClickedListener {
    fun onItemClick(item: Playlist)
    fun onItemRemoveClick(item: Playlist)
}
