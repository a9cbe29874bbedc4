/*
 * One video entry; adapters read duration as whole seconds and toggle check.
 */
package com.zennorel.youfloattube

data class Track(
    val id: String,
    val title: String,
    val thumbnail: String,
    var duration :String,
    val channelName :String,
    var check: Boolean = false)
