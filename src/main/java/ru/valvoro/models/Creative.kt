/*
 * Builds the Linear ad creative model from an XML node holding a Linear element or from a
 * YandexCreative, so the rest of the code sees one shape. Both factories collect tracking events,
 * media files and click URLs, turn the duration into seconds, and set the VPAID, MRAID and video
 * flags from the media file types they find. Linear is the only subclass either factory returns.
 * plusAssign lets a caller fold another Linear's tracking events and clicks into an existing one.
 */
package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath
import com.yandex.mobile.ads.video.models.ad.Creative as YandexCreative

open class Creative {
    class Linear(
        val trackingEvents : MutableList<TrackingEvent>,
        val mediaFiles : MutableList<MediaFile>,
        val videoClicks : MutableList<VideoClick>,
        val duration : Double,
        val adParameters : String,
        val hasVPAID : Boolean,
        val hasMRAID : Boolean,
        val hasVideo : Boolean,
        val skipOffset : Double
    ) : Creative() {
        /**
         * Merges only the two lists. This instance keeps its own media files, duration, skip
         * offset and flags. Duplicates are not filtered, so merging the same creative twice
         * doubles its events.
         */
        operator fun plusAssign(other: Linear) {
            trackingEvents += other.trackingEvents
            videoClicks += other.videoClicks
        }
    }

    companion object {
        fun createFromXml(parentNode: Node): Creative? {
            // Returns null when the node has no Linear child, so other kinds of creative produce
            // nothing.
            val linear = parentNode.atXPath("Linear") ?: return null

            val trackingEvents = mutableListOf<TrackingEvent>()
            val mediaFiles = linear.xpath("MediaFiles/MediaFile").map{ MediaFile.createFromXml(it) }.toMutableList()
            val videoClicks = mutableListOf<VideoClick>()

            // Stays 0.0 when Duration is missing or blank. A malformed Duration also gives 0.0,
            // through timeInterval.
            var duration = 0.0
            linear.atXPath("Duration")?.text()?.timeInterval()?.let {
                duration = it
            }

            trackingEvents += linear.xpath("TrackingEvents/Tracking").map{ TrackingEvent.createFromXml(it) }
            videoClicks += linear.xpath("VideoClicks/*").map{ VideoClick.createFromXml(it) }

            var skipOffset = 0.0
            linear.atXPath("@skipoffset")?.text()?.let {
                // A percentage is taken relative to the duration: "25%" with a 20-second duration
                // gives 0.25 * 20 = 5.0 seconds. Duration is read before this, so a missing
                // Duration makes any percentage 0.0.
                if (it.contains("%")) {
                    skipOffset = (it.replace("%", "").toDouble() / 100.0) * duration
                } else {
                    // Otherwise the value is read as clock time, so "00:00:05" gives 5.0. Blank
                    // text leaves the offset at 0.0.
                    it.timeInterval()?.let { time ->
                        skipOffset = time
                    }
                }
            }

            return Linear(
                trackingEvents,
                mediaFiles,
                videoClicks,
                duration,
                linear.atXPath("AdParameters")?.text() ?: "",
                mediaFiles.firstOrNull { it.fileType == AdMediaFileType.VPAID } != null,
                mediaFiles.firstOrNull { it.fileType == AdMediaFileType.MRAID } != null,
                mediaFiles.firstOrNull { it.fileType == AdMediaFileType.VIDEO } != null,
                skipOffset
            )
        }

        fun createFromCreative(creative: YandexCreative): Creative? {
            // Keeps only the first URL of each event's set and skips events whose set is empty.
            val trackingEvents = creative.trackingEvents
                .filter { it.value.size > 0 }
                .map { TrackingEvent.createFromSet(it.key, it.value.first()) }.toMutableList()
            // Converts milliseconds to seconds, so 15500 becomes 15.5.
            val duration = creative.durationMillis/1000.0

            val mediaFiles = creative.mediaFiles.map { MediaFile.createFromMediaFile(it) }.toMutableList()
            val videoClicks = mutableListOf<VideoClick>()
            // A null click-through URL leaves the click list empty.
            creative.clickThroughUrl?.let {
                videoClicks.add(VideoClick(VideoClick.ClickType.through, Uri.parse(it)))
            }

            // This source gives no ad parameters or skip offset, so those fields are left empty
            // and 0.0.
            return Linear(
                trackingEvents,
                mediaFiles,
                videoClicks,
                duration,
                "",
                mediaFiles.firstOrNull { it.fileType == AdMediaFileType.VPAID } != null,
                mediaFiles.firstOrNull { it.fileType == AdMediaFileType.MRAID } != null,
                mediaFiles.firstOrNull { it.fileType == AdMediaFileType.VIDEO } != null,
                0.0
            )
        }
    }
}
