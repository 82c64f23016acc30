package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.extensions.text

class VideoClick(val type: ClickType, val clickUrl: Uri?){

    /**
     * Constants stay lower-case because createFromXml matches them by valueOf against the
     * lower-cased node name; any other name throws IllegalArgumentException.
     */
    enum class ClickType{
        through, tracking, custom
    }

    companion object{
        fun createFromXml(node: Node) : VideoClick{
            val clickUrl = Uri.parse(node.text()?.trim())
            // Node name without "Click", lower-cased, gives the click type (e.g. "ClickThrough" -> through)
            val type = ClickType.valueOf(node.nodeName.replace("Click", "", false).lowercase())
            return VideoClick(type, clickUrl)
        }
    }
}
