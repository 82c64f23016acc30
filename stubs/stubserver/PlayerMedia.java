/*
 * Stub server: the player component's own HLS streams on player.example (part of the stub server,
 * see StubServer), made from the same MPEG-TS segments as LiveStreams (H.264 frames of one colour,
 * 6 s each):
 *   /hls/live/master.m3u8            three variants (low 64x32 at 400 kbit/s, mid 96x48 at
 *                                    900 kbit/s, high 128x64 at 1600 kbit/s) and two WebVTT
 *                                    subtitle renditions (en, ru)
 *   /hls/live/<variant>.m3u8         a live window of 5 segments that moves with the clock, with
 *                                    #EXT-X-PROGRAM-DATE-TIME
 *   /hls/vod<N>/master.m3u8, ...     the same as a stream of N segments that ends (VOD)
 *   /hls/<stream>/subs_<lang>.m3u8   the subtitle playlists, one cue "<lang> <seq>" per segment
 * Any other stream name is 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PlayerMedia {

    private static final String[][] VARIANTS = {{"low", "64", "32", "400000"}, {"mid", "96", "48", "900000"},
            {"high", "128", "64", "1600000"}};
    private static final String[][] SUBTITLES = {{"en", "English"}, {"ru", "Russian"}};
    private static final Pattern PATH = Pattern.compile("/hls/(live|vod(\\d{1,2}))/(\\w+?)(?:_(\\d{1,15}))?\\.(m3u8|ts|vtt)");
    private static final DateTimeFormatter DATE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private PlayerMedia() {
    }

    static void register() {
        StubServer.handle("player.example", "/hls/", PlayerMedia::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Matcher m = PATH.matcher(ex.getRequestURI().getPath());
        if (!m.matches()) {
            StubServer.send(ex, 404, "text/plain", "no such stream");
            return;
        }
        boolean live = m.group(2) == null;
        long last = live ? System.currentTimeMillis() / 1000 / LiveStreams.SEGMENT_SECONDS - 1 : Integer.parseInt(m.group(2)) - 1;
        long first = live ? last - LiveStreams.WINDOW + 1 : 0;
        String name = m.group(3);
        String type = m.group(5);
        if (name.equals("master") && type.equals("m3u8")) {
            StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
            for (String[] s : SUBTITLES)
                sb.append("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"").append(s[1]).append("\",LANGUAGE=\"")
                        .append(s[0]).append("\",DEFAULT=NO,AUTOSELECT=NO,URI=\"subs_").append(s[0]).append(".m3u8\"\n");
            for (String[] v : VARIANTS)
                sb.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(v[3]).append(",RESOLUTION=").append(v[1]).append('x')
                        .append(v[2]).append(",CODECS=\"avc1.42c01e\",SUBTITLES=\"subs\",CLOSED-CAPTIONS=NONE\n").append(v[0]).append(".m3u8\n");
            StubServer.send(ex, 200, StubServer.contentType("m3u8"), sb.toString());
            return;
        }
        String[] variant = null;
        for (String[] v : VARIANTS)
            if (name.equals(v[0]))
                variant = v;
        boolean subtitles = name.startsWith("subs_");
        String segment = m.group(4);
        if (variant == null && !subtitles) {
            StubServer.send(ex, 404, "text/plain", "no such variant");
        } else if (segment == null && type.equals("m3u8")) {
            StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + LiveStreams.SEGMENT_SECONDS
                    + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n" + (live ? "" : "#EXT-X-PLAYLIST-TYPE:VOD\n"));
            for (long seq = first; seq <= last; seq++) {
                if (live)
                    sb.append("#EXT-X-PROGRAM-DATE-TIME:").append(DATE_TIME.format(Instant.ofEpochSecond(seq * LiveStreams.SEGMENT_SECONDS))).append('\n');
                sb.append("#EXTINF:").append(LiveStreams.SEGMENT_SECONDS).append(".000,\n")
                        .append(name).append('_').append(seq).append(subtitles ? ".vtt\n" : ".ts\n");
            }
            StubServer.send(ex, 200, StubServer.contentType("m3u8"), sb.append(live ? "" : "#EXT-X-ENDLIST\n").toString());
        } else if (segment == null || Long.parseLong(segment) < first || Long.parseLong(segment) > last) {
            StubServer.send(ex, 404, "text/plain", "no such segment");
        } else if (subtitles && type.equals("vtt")) {
            long seq = Long.parseLong(segment);
            // the cue starts with the segment's first frame (PTS as LiveStreams.segment stamps it)
            long pts = (seq * LiveStreams.SEGMENT_SECONDS * 90000L + 90000L) & 0x1FFFFFFFFL;
            StubServer.send(ex, 200, "text/vtt", ("WEBVTT\nX-TIMESTAMP-MAP=MPEGTS:" + pts + ",LOCAL:00:00:00.000\n\n"
                    + "00:00:00.000 --> 00:00:0" + LiveStreams.SEGMENT_SECONDS + ".000\n" + name.substring(5) + " " + seq + "\n")
                    .getBytes(StandardCharsets.UTF_8));
        } else if (variant != null && type.equals("ts")) {
            StubServer.send(ex, 200, StubServer.contentType("ts"), LiveStreams.segment(Long.parseLong(segment),
                    Integer.parseInt(variant[1]), Integer.parseInt(variant[2]), (m.group(1) + name).hashCode()));
        } else {
            StubServer.send(ex, 404, "text/plain", "no such file");
        }
    }
}
