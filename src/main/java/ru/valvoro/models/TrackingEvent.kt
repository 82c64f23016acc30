package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text

class TrackingEvent(var type: EventType?, var trackUrl: String?) {

    companion object {
        /**
         * The event name matches exactly, including case; a name not in EventType, or a missing
         * attribute, gives a null type. Missing text gives "" rather than null.
         */
        fun createFromXml(node: Node) = TrackingEvent(
            node.atXPath("@event")?.text()?.let { name -> EventType.values().firstOrNull { it.name == name } },
            node.text()?.trim() ?: ""
        )

        /**
         * Unlike createFromXml, a null trackUrl stays null here.
         */
        fun createFromSet(type: String?, trackUrl: String?) = TrackingEvent(
            type = type?.let { name -> EventType.values().firstOrNull { it.name == name } },
            trackUrl = trackUrl
        )
    }

    enum class EventType {
        creativeView,
        start,
        first,
        firstQuartile,
        midpoint,
        thirdQuartile,
        complete,
        mute,
        unmute,
        pause,
        rewind,
        resume,
        fullscreen,
        expand,
        collapse,
        acceptInvitation,
        acceptInvitationLinear,
        close,
        skip,
        progress,
        closeLinear,
        exitFullscreen,
        clickTracking
    }
}
