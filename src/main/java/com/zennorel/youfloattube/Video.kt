/*
 * Holds one video's display fields; it is Serializable, so it can go through Java serialization.
 */
package com.zennorel.youfloattube

import java.io.Serializable

data class Video constructor(var id:String, var title:String, var thumbnail:String, var duration:String, var channelName: String):Serializable
