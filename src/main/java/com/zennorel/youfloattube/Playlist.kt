/*
 * Immutable record for one playlist: id, display title and track count.
 */
package com.zennorel.youfloattube

data class Playlist(val id:String,val title:String,val tracks:Int) {
}
