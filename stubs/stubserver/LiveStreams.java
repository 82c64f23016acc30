/*
 * Stub server: live HLS streams in the manner of a Nimble streaming server (part of the stub server,
 * see StubServer). For a stream named in stubs/stubserver-data/live-streams.json ("name": "WxH"):
 *   /live/<name>/playlist.m3u8?wmsAuthSign=S   master playlist; its line 3 (from 0) is
 *                                               chunks.m3u8?nimblesessionid=N&wmsAuthSign=S
 *   /live/<name>/chunks.m3u8?nimblesessionid=N&wmsAuthSign=S
 *                                               media playlist: a window of 5 segments of 6 s that
 *                                               moves with the clock, with #EXT-X-PROGRAM-DATE-TIME
 *   /live/<name>/l_<seq>.ts?...                 segment <seq>: MPEG-TS, H.264 frames of one solid
 *                                               colour (per stream), made on request
 * Every request needs a valid, unexpired wmsAuthSign (sign() makes one) and chunks and segments a
 * session the master playlist gave out; else 403. An unknown stream or a future segment is 404.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class LiveStreams {

    static final int SEGMENT_SECONDS = 6;
    static final int WINDOW = 5;
    static final int FPS = 2;
    private static final String SIGN_KEY = "stub-sign-key";
    private static final int SIGN_VALID_MINUTES = 120;
    private static final DateTimeFormatter DATE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private static final Set<Long> sessions = ConcurrentHashMap.newKeySet();
    private static final AtomicLong nextSession = new AtomicLong(System.currentTimeMillis() % 1000000000L);

    private LiveStreams() {
    }

    /** A fresh wmsAuthSign: base64url of server_time, hash_value and validminutes. */
    static String sign() {
        long time = System.currentTimeMillis() / 1000;
        String text = "server_time=" + time + "&hash_value=" + hash(time, SIGN_VALID_MINUTES)
                + "&validminutes=" + SIGN_VALID_MINUTES;
        return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean validSign(String sign) {
        try {
            Map<String, String> p = StubServer.query(new String(Base64.getUrlDecoder().decode(sign), StandardCharsets.UTF_8));
            long time = Long.parseLong(p.get("server_time"));
            int minutes = Integer.parseInt(p.get("validminutes"));
            return hash(time, minutes).equals(p.get("hash_value"))
                    && System.currentTimeMillis() / 1000 <= time + minutes * 60L;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The hash here is lowercase hex MD5 of the key, time and minutes alone; a Nimble server's
     * wmsAuthSign hash also covers the client's IP address and is Base64, so a signature from a
     * real Nimble server fails validSign here, and one made by sign() would not pass a real
     * server.
     */
    private static String hash(long time, int minutes) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((SIGN_KEY + time + minutes).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : md5)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        JsonObject streams = JsonParser.parseString(Files.readString(StubServer.data("live-streams.json"))).getAsJsonObject();
        if (parts.length != 4 || !streams.has(parts[2])) {
            StubServer.send(ex, 404, "text/plain", "no such stream");
            return;
        }
        String[] size = streams.get(parts[2]).getAsString().split("x");
        String file = parts[3];
        Map<String, String> q = StubServer.query(ex);
        String sign = q.get("wmsAuthSign");
        if (sign == null || !validSign(sign)) {
            StubServer.send(ex, 403, "text/plain", "wmsAuthSign missing, wrong or expired");
            return;
        }
        if (file.equals("playlist.m3u8")) {
            long session = nextSession.incrementAndGet();
            sessions.add(session);
            StubServer.send(ex, 200, StubServer.contentType("m3u8"), "#EXTM3U\n#EXT-X-VERSION:3\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=" + (Integer.parseInt(size[0]) * Integer.parseInt(size[1]) * 12 * FPS + 20000)
                    + ",RESOLUTION=" + size[0] + "x" + size[1] + ",CODECS=\"avc1.42c01e\"\n"
                    + "chunks.m3u8?nimblesessionid=" + session + "&wmsAuthSign=" + sign + "\n");
            return;
        }
        String id = q.get("nimblesessionid");
        if (id == null || !id.matches("\\d{1,18}") || !sessions.contains(Long.parseLong(id))) {
            StubServer.send(ex, 403, "text/plain", "unknown nimblesessionid");
            return;
        }
        long last = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS - 1;
        if (file.equals("chunks.m3u8")) {
            long first = last - WINDOW + 1;
            StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                    + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
            for (long seq = first; seq <= last; seq++) {
                sb.append("#EXT-X-PROGRAM-DATE-TIME:").append(DATE_TIME.format(Instant.ofEpochSecond(seq * SEGMENT_SECONDS)))
                        .append("\n#EXTINF:").append(SEGMENT_SECONDS).append(".000,\nl_").append(seq)
                        .append(".ts?nimblesessionid=").append(id).append("&wmsAuthSign=").append(sign).append('\n');
            }
            StubServer.send(ex, 200, StubServer.contentType("m3u8"), sb.toString());
        } else if (file.matches("l_\\d{1,15}\\.ts") && Long.parseLong(file.substring(2, file.length() - 3)) <= last) {
            long seq = Long.parseLong(file.substring(2, file.length() - 3));
            StubServer.send(ex, 200, StubServer.contentType("ts"),
                    segment(seq, Integer.parseInt(size[0]), Integer.parseInt(size[1]), parts[2].hashCode()));
        } else {
            StubServer.send(ex, 404, "text/plain", "no such file");
        }
    }

    // ---- MPEG-TS with H.264 (Baseline, every frame an IDR of I_PCM macroblocks of one colour) ----

    private static final int PID_PMT = 0x1000;
    private static final int PID_VIDEO = 0x100;

    /** Segment seq: PAT, PMT, then FPS * SEGMENT_SECONDS frames, time-stamped from the epoch. */
    static byte[] segment(long seq, int width, int height, int colourSeed) {
        ByteArrayOutputStream ts = new ByteArrayOutputStream();
        byte[] pat = {0x00, (byte) 0xB0, 0x0D, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00, 0x00, 0x01, (byte) 0xF0, 0x00};
        byte[] pmt = {0x02, (byte) 0xB0, 0x12, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00, (byte) 0xE1, 0x00, (byte) 0xF0, 0x00,
                0x1B, (byte) 0xE1, 0x00, (byte) 0xF0, 0x00};
        section(ts, 0, pat);
        section(ts, PID_PMT, pmt);
        int y = 40 + Math.floorMod(colourSeed, 160);
        int cb = 40 + Math.floorMod(colourSeed >> 8, 176);
        int cr = 40 + Math.floorMod(colourSeed >> 16, 176);
        int cc = 0;
        for (int i = 0; i < FPS * SEGMENT_SECONDS; i++) {
            long pts = ((seq * SEGMENT_SECONDS * FPS + i) * 90000L / FPS + 90000L) & 0x1FFFFFFFFL;
            byte[] pes = pes(pts, accessUnit(width / 16, height / 16, i % 2, y, cb, cr));
            for (int off = 0; off < pes.length; cc++) {
                boolean first = off == 0;
                int room = 184 - (first ? 8 : 0);
                int len = Math.min(room, pes.length - off);
                packet(ts, PID_VIDEO, first, cc, first ? (pts - 9000) & 0x1FFFFFFFFL : -1, pes, off, len);
                off += len;
            }
        }
        return ts.toByteArray();
    }

    private static void section(ByteArrayOutputStream ts, int pid, byte[] section) {
        byte[] payload = new byte[184];
        java.util.Arrays.fill(payload, (byte) 0xFF);
        payload[0] = 0; // pointer_field
        System.arraycopy(section, 0, payload, 1, section.length);
        int crc = crc32(section);
        for (int i = 0; i < 4; i++)
            payload[1 + section.length + i] = (byte) (crc >>> (24 - 8 * i));
        packet(ts, pid, true, 0, -1, payload, 0, 184);
    }

    private static void packet(ByteArrayOutputStream ts, int pid, boolean start, int cc, long pcr, byte[] data, int off, int len) {
        int adaptation = 184 - len;
        ts.write(0x47);
        ts.write((start ? 0x40 : 0) | (pid >> 8));
        ts.write(pid & 0xFF);
        ts.write((adaptation > 0 ? 0x30 : 0x10) | (cc & 0x0F));
        if (adaptation > 0) {
            ts.write(adaptation - 1);
            int written = 1;
            if (adaptation > 1) {
                ts.write(pcr >= 0 ? 0x50 : 0x00); // random access + PCR
                written++;
                if (pcr >= 0) {
                    ts.write((int) (pcr >> 25));
                    ts.write((int) (pcr >> 17));
                    ts.write((int) (pcr >> 9));
                    ts.write((int) (pcr >> 1));
                    ts.write((int) ((pcr & 1) << 7) | 0x7E);
                    ts.write(0);
                    written += 6;
                }
            }
            for (; written < adaptation; written++)
                ts.write(0xFF);
        }
        ts.write(data, off, len);
    }

    private static byte[] pes(long pts, byte[] es) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = 8 + es.length;
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(0xE0);
        out.write(length > 0xFFFF ? 0 : length >> 8);
        out.write(length > 0xFFFF ? 0 : length & 0xFF);
        out.write(0x80);
        out.write(0x80); // PTS only
        out.write(5);
        out.write((int) (0x21 | ((pts >> 29) & 0x0E)));
        out.write((int) (pts >> 22));
        out.write((int) (((pts >> 14) & 0xFE) | 1));
        out.write((int) (pts >> 7));
        out.write((int) (((pts << 1) & 0xFE) | 1));
        out.write(es, 0, es.length);
        return out.toByteArray();
    }

    /** Access unit delimiter, SPS, PPS and an IDR slice of I_PCM macroblocks. */
    private static byte[] accessUnit(int widthMbs, int heightMbs, int idrPicId, int y, int cb, int cr) {
        ByteArrayOutputStream es = new ByteArrayOutputStream();
        nal(es, 0x09, new byte[]{0x10});

        Bits sps = new Bits();
        sps.u(8, 66);       // profile_idc: Baseline
        sps.u(8, 0xC0);     // constraint_set0/1
        sps.u(8, 30);       // level_idc 3.0
        sps.ue(0);          // seq_parameter_set_id
        sps.ue(0);          // log2_max_frame_num_minus4
        sps.ue(2);          // pic_order_cnt_type
        sps.ue(1);          // max_num_ref_frames
        sps.u(1, 0);        // gaps_in_frame_num_value_allowed_flag
        sps.ue(widthMbs - 1);
        sps.ue(heightMbs - 1);
        sps.u(1, 1);        // frame_mbs_only_flag
        sps.u(1, 1);        // direct_8x8_inference_flag
        sps.u(1, 0);        // frame_cropping_flag
        sps.u(1, 0);        // vui_parameters_present_flag
        nal(es, 0x67, sps.trailing());

        Bits pps = new Bits();
        pps.ue(0);          // pic_parameter_set_id
        pps.ue(0);          // seq_parameter_set_id
        pps.u(1, 0);        // entropy_coding_mode_flag: CAVLC
        pps.u(1, 0);        // bottom_field_pic_order_in_frame_present_flag
        pps.ue(0);          // num_slice_groups_minus1
        pps.ue(0);          // num_ref_idx_l0_default_active_minus1
        pps.ue(0);          // num_ref_idx_l1_default_active_minus1
        pps.u(1, 0);        // weighted_pred_flag
        pps.u(2, 0);        // weighted_bipred_idc
        pps.se(0);          // pic_init_qp_minus26
        pps.se(0);          // pic_init_qs_minus26
        pps.se(0);          // chroma_qp_index_offset
        pps.u(1, 0);        // deblocking_filter_control_present_flag
        pps.u(1, 0);        // constrained_intra_pred_flag
        pps.u(1, 0);        // redundant_pic_cnt_present_flag
        nal(es, 0x68, pps.trailing());

        Bits slice = new Bits();
        slice.ue(0);        // first_mb_in_slice
        slice.ue(7);        // slice_type: I (all slices)
        slice.ue(0);        // pic_parameter_set_id
        slice.u(4, 0);      // frame_num
        slice.ue(idrPicId);
        slice.u(1, 0);      // no_output_of_prior_pics_flag
        slice.u(1, 0);      // long_term_reference_flag
        slice.se(0);        // slice_qp_delta
        for (int mb = 0; mb < widthMbs * heightMbs; mb++) {
            slice.ue(25);   // mb_type: I_PCM
            slice.align();
            for (int i = 0; i < 384; i++)
                slice.u(8, i < 256 ? y : i < 320 ? cb : cr);
        }
        nal(es, 0x65, slice.trailing());
        return es.toByteArray();
    }

    /** Start code, NAL header, then the RBSP with emulation prevention bytes. */
    private static void nal(ByteArrayOutputStream es, int header, byte[] rbsp) {
        es.write(0);
        es.write(0);
        es.write(0);
        es.write(1);
        es.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            int v = b & 0xFF;
            if (zeros >= 2 && v <= 3) {
                es.write(3);
                zeros = 0;
            }
            es.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
    }

    private static int crc32(byte[] data) {
        int crc = 0xFFFFFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 24;
            for (int i = 0; i < 8; i++)
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        return crc;
    }

    /** An H.264 RBSP bit writer: u(n), ue(v), se(v). */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void u(int bits, long value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = (current << 1) | (int) ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            u(length - 1, 0);
            u(length, value + 1);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        void align() {
            while (count != 0)
                u(1, 0);
        }

        byte[] trailing() {
            u(1, 1);
            align();
            return out.toByteArray();
        }
    }
}
