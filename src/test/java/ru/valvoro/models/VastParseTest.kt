/*
 * Parses one VAST 3.0 string with VAST.createFromXml and checks where a wrapper ad, an inline ad
 * and a sequenced ad end up in the model: the ad list, the pod list, and the inline ad's
 * impressions, linear creative, tracking, clicks, media files and extensions. A second, tiny
 * document checks that ads carrying nothing usable become null entries in the ad list.
 */
package ru.valvoro.models

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** V2: a VAST document read into ads, pods, creatives, pixels and extensions. */
@RunWith(RobolectricTestRunner::class)
class VastParseTest {

    /**
     * Three Ads: a wrapper with a tag URI, an inline ad with a padded and a blank Impression, one
     * linear creative and four extensions, and a third ad with sequence="2", which the assertions
     * expect among the pods rather than the ads.
     */
    private val xml = """
        <VAST version="3.0">
          <Ad id="w1"><Wrapper><AdSystem>W</AdSystem><VASTAdTagURI>https://ads.example/next.xml</VASTAdTagURI>
            <Impression>https://px.example/w</Impression><NoBannerError>https://px.example/w-err</NoBannerError></Wrapper></Ad>
          <Ad id="i1"><InLine><AdSystem>S</AdSystem><AdTitle>T</AdTitle><Impression> https://px.example/imp </Impression><Impression> </Impression>
            <Creatives><Creative><Linear skipoffset="00:00:05"><Duration>00:00:20</Duration>
              <TrackingEvents><Tracking event="start">https://px.example/start</Tracking>
                <Tracking event="otherAdInteraction">https://px.example/other</Tracking></TrackingEvents>
              <VideoClicks><ClickThrough>https://site.example</ClickThrough><ClickTracking>https://px.example/click</ClickTracking></VideoClicks>
              <MediaFiles><MediaFile type="video/mp4" width="640" height="360" bitrate="500">https://m.example/a.mp4</MediaFile>
                <MediaFile type="application/javascript" apiFramework="VPAID">https://m.example/v.js</MediaFile></MediaFiles>
            </Linear></Creative></Creatives>
            <Extensions><Extension type="skipTime">00:07</Extension><Extension type="exclusive">1</Extension>
              <Extension type="AdTitle"><![CDATA[Tom &amp; Jerry]]></Extension><Extension type="unknown">x</Extension></Extensions>
          </InLine></Ad>
          <Ad id="p2" sequence="2"><InLine><AdSystem>S</AdSystem></InLine></Ad>
        </VAST>
    """.trimIndent()

    @Test
    fun readsWrappersInlineAdsPodsAndTheirParts() {
        val vast = VAST.createFromXml(xml)

        assertEquals(3.0, vast.version, 0.0)
        val wrapper = vast.ads[0] as Ad.Wrapper
        val inline = vast.ads[1] as Ad.InLine
        assertEquals(listOf("w1", "i1"), vast.ads.map { it?.ID })
        assertEquals("https://ads.example/next.xml", wrapper.referenceUri)
        // Only the NoBannerError URL lands in errors; the wrapper's Impression URL is not among
        // them.
        assertEquals(listOf("https://px.example/w-err"), wrapper.errors)
        // Each pod entry pairs the sequence value with its ad, so p2 appears here and not in ads,
        // which holds only w1 and i1.
        assertEquals(listOf("2" to "p2"), vast.pods.map { it.first to it.second?.ID })

        // The spaces around the first Impression are trimmed and the blank second one is dropped,
        // leaving one URL.
        assertEquals(listOf("https://px.example/imp"), inline.impression)
        val linear = inline.creatives.single() as Creative.Linear
        // Duration 00:00:20 is read as 20 seconds.
        assertEquals(20.0, linear.duration, 0.0)
        // an event name VAST has and EventType lacks is kept without a type, not fatal
        assertEquals(listOf(TrackingEvent.EventType.start, null), linear.trackingEvents.map { it.type })
        assertEquals(listOf(VideoClick.ClickType.through, VideoClick.ClickType.tracking), linear.videoClicks.map { it.type })
        // The mp4 file maps to VIDEO and the javascript file with apiFramework VPAID to VPAID; the
        // flags checked below must agree: video and VPAID present, no MRAID file.
        assertEquals(listOf(AdMediaFileType.VIDEO, AdMediaFileType.VPAID), linear.mediaFiles.map { it.fileType })
        assertEquals(500.0, linear.mediaFiles[0].bitrate, 0.0)
        assertTrue(linear.hasVideo && linear.hasVPAID && !linear.hasMRAID)

        // The skipTime text 00:07 reads as 7.0.
        assertEquals(7.0, (inline.extensions[0] as Extension.SkipTime).value, 0.0)
        assertTrue((inline.extensions[1] as Extension.Exclusive).value)
        // The CDATA holds &amp; literally, and the expected value shows it is decoded further to a
        // single ampersand.
        assertEquals("Tom & Jerry", (inline.extensions[2] as Extension.AdTitle).value)
        // Four Extension elements go in and three come out: the one whose type is unknown has no
        // model and is not kept.
        assertEquals(3, inline.extensions.size)
        // an Ad holding neither a Wrapper nor an InLine, or a Wrapper leading nowhere, stays as an
        // empty place
        assertEquals(listOf(null, null), VAST.createFromXml("<VAST><Ad/><Ad><Wrapper><AdSystem>W</AdSystem></Wrapper></Ad></VAST>").ads)
    }
}
