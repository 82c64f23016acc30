/*
 * Mutable video metadata; strings start null and duration starts at 0.
 */
package ru.welsavia.channelone.tv1player.player.model

class ValvoroPlayerMetaInfo {
    var title: String? = null
    var duration: Long = 0
    var link: String? = null
    var poster: String? = null
}
