/*
 * Stub server: the app's (tv.federal) computed endpoints (part of the stub server, see StubServer).
 * The channel list itself is the data file channels.example/channels_tel_new.json, its stream links
 * signed afresh through {{wmsAuthSign}}; a device (the did parameter) named "fail-<status>" gets that
 * HTTP status instead, and one named "empty" an empty answer (the app's error path).
 *   https://api.example/api/android/program?id=N  current and next programme from schedule.json
 *                                                 (time_start_next_program: seconds until the next starts)
 *   http://api.example/program/app/v2/android     the programme guide page (JS bridge Android.openPlayer(id))
 *   http://api.example/V13a**...                  the audience counter (checks its fields, answers empty)
 *   streams.example, stats.example /live/...      live HLS streams (LiveStreams)
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AppEndpoints {

    private static final Pattern COUNTER = Pattern.compile("/V13a\\*\\*(.+)\\*\\*[^/]+/ru/UTF-8/tmsec=[^/]+/");
    private static final List<String> COUNTER_FIELDS =
            Arrays.asList("catid", "vcid", "vcver", "fts", "vts", "evtp", "dvtp", "adid", "app");

    private AppEndpoints() {
    }

    static void register() {
        StubServer.var("wmsAuthSign", LiveStreams::sign);
        StubServer.handle("streams.example", "/live/", LiveStreams::handle);
        StubServer.handle("stats.example", "/live/", LiveStreams::handle);
        StubServer.handle("channels.example", "/channels_tel_new.json", AppEndpoints::channels);
        StubServer.handle("api.example", "/api/android/program", AppEndpoints::program);
        StubServer.handle("api.example", "/program/app/v2/android", AppEndpoints::guide);
        StubServer.handle("api.example", "/V13a", AppEndpoints::counter);
    }

    private static JsonObject json(String file) throws IOException {
        return JsonParser.parseString(Files.readString(StubServer.data(file))).getAsJsonObject();
    }

    /** The channel's programmes from yesterday to tomorrow, in time order: {start epoch second, title}. */
    private static List<Object[]> slots(JsonArray daily, ZoneId zone, ZonedDateTime now) {
        List<Object[]> slots = new ArrayList<>();
        for (int d = -1; d <= 1; d++) {
            for (JsonElement e : daily) {
                JsonArray entry = e.getAsJsonArray();
                long start = now.toLocalDate().plusDays(d).atTime(LocalTime.parse(entry.get(0).getAsString()))
                        .atZone(zone).toEpochSecond();
                slots.add(new Object[]{start, entry.get(1).getAsString()});
            }
        }
        return slots;
    }

    /** The index of the programme on air at now. */
    private static int onAir(List<Object[]> slots, ZonedDateTime now) {
        int i = 0;
        while (i + 1 < slots.size() && (long) slots.get(i + 1)[0] <= now.toEpochSecond())
            i++;
        return i;
    }

    /** The channel list file, unless the device id asks for a failing or an empty answer. */
    private static void channels(HttpExchange ex) throws IOException {
        String did = StubServer.query(ex).getOrDefault("did", "");
        if (did.startsWith("fail-"))
            StubServer.send(ex, Integer.parseInt(did.substring(5)), "text/plain", "failing for device " + did);
        else if (did.equals("empty"))
            StubServer.send(ex, 200, StubServer.contentType("json"), new byte[0]);
        else
            StubServer.serveFile(ex, "channels.example", ex.getRequestURI().getPath());
    }

    /** {id, current, duration (s), next, time_start_next_program (s from now)}; an unknown id is 404. */
    private static void program(HttpExchange ex) throws IOException {
        JsonObject schedule = json("schedule.json");
        String id = StubServer.query(ex).get("id");
        JsonArray daily = id == null ? null : schedule.getAsJsonObject("channels").getAsJsonArray(id);
        if (daily == null || daily.size() == 0) {
            StubServer.send(ex, 404, "text/plain", "no programme for channel " + id);
            return;
        }
        ZoneId zone = ZoneId.of(schedule.get("zone").getAsString());
        ZonedDateTime now = ZonedDateTime.now(zone);
        List<Object[]> slots = slots(daily, zone, now);
        int current = onAir(slots, now);
        long start = (long) slots.get(current)[0];
        long nextStart = (long) slots.get(current + 1)[0];
        JsonObject program = new JsonObject();
        program.addProperty("id", Long.parseLong(id));
        program.addProperty("current", (String) slots.get(current)[1]);
        program.addProperty("duration", nextStart - start);
        program.addProperty("next", (String) slots.get(current + 1)[1]);
        program.addProperty("time_start_next_program", nextStart - now.toEpochSecond());
        StubServer.send(ex, 200, StubServer.contentType("json"), program.toString());
    }

    /** The guide: each listed channel with a schedule, its programme now and next, and a Watch button. */
    private static void guide(HttpExchange ex) throws IOException {
        JsonObject schedule = json("schedule.json");
        ZoneId zone = ZoneId.of(schedule.get("zone").getAsString());
        ZonedDateTime now = ZonedDateTime.now(zone);
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm").withZone(zone);
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Programme guide</title>"
                + "<style>body{font-family:sans-serif;background:#101820;color:#f0f0f0;margin:0}"
                + "div{padding:12px;border-bottom:1px solid #34495e}.now{color:#f1c40f}"
                + "button{background:#2e86de;color:#fff;border:0;padding:8px 16px}</style></head><body>\n");
        for (JsonElement e : json("channels.example/channels_tel_new.json").getAsJsonArray("channels")) {
            JsonObject channel = e.getAsJsonObject();
            String id = channel.get("id").getAsString();
            JsonArray daily = schedule.getAsJsonObject("channels").getAsJsonArray(id);
            if (daily == null)
                continue;
            List<Object[]> slots = slots(daily, zone, now);
            int current = onAir(slots, now);
            html.append("<div><h3>").append(channel.get("name").getAsString()).append("</h3>");
            for (int i = current; i <= current + 1; i++) {
                html.append("<p").append(i == current ? " class=\"now\">" : ">")
                        .append(hhmm.format(Instant.ofEpochSecond((long) slots.get(i)[0]))).append(' ')
                        .append(slots.get(i)[1]).append("</p>");
            }
            html.append("<button onclick=\"Android.openPlayer(").append(id).append(")\">Watch</button></div>\n");
        }
        StubServer.send(ex, 200, StubServer.contentType("html"), html.append("</body></html>\n").toString());
    }

    /** /V13a**key:value:...**account/ru/UTF-8/tmsec=name/ with every field the counter needs. */
    private static void counter(HttpExchange ex) throws IOException {
        Matcher m = COUNTER.matcher(ex.getRequestURI().getPath());
        Set<String> keys = new HashSet<>();
        if (m.matches()) {
            String[] pairs = m.group(1).split(":");
            for (int i = 0; i + 1 < pairs.length; i += 2)
                keys.add(pairs[i]);
        }
        if (!keys.containsAll(COUNTER_FIELDS)) {
            StubServer.send(ex, 400, "text/plain", "counter fields missing");
            return;
        }
        StubServer.send(ex, 200, null, new byte[0]);
    }
}
