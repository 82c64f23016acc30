/*
 * Stub server: the player component's (ru.welsavia.channelone.tv1player) servers, all on
 * player.example (part of the stub server, see StubServer). The answers are data files under
 * stubs/stubserver-data/player.example: remote configs (config/<channel>.json, named by the channel
 * list), timezone, stream balancer (balancer/), ad lists (ads/), restrictions, ad injections, EPG and
 * the ad server's id (adfox/). What depends on the time or the request comes from here:
 *   {{playerNow}}, {{playerHourAgo}}, {{playerInHour}}, {{playerDayAgo}}, {{playerInDay}}
 *                                     epoch seconds around now, for restriction, injection and EPG
 *                                     windows
 *   {{playerSession}}                 a fresh HLS session token (session.json)
 *   /stat/...                         statistics events and heartbeats: recorded, answered 204
 */
package stubserver;

import java.util.UUID;

final class PlayerEndpoints {

    private static final String HOST = "player.example";

    private PlayerEndpoints() {
    }

    static void register() {
        secondsFromNow("playerNow", 0);
        secondsFromNow("playerHourAgo", -3600);
        secondsFromNow("playerInHour", 3600);
        secondsFromNow("playerDayAgo", -86400);
        secondsFromNow("playerInDay", 86400);
        StubServer.var("playerSession", () -> UUID.randomUUID().toString().replace("-", ""));
        StubServer.handle(HOST, "/stat/", ex -> StubServer.send(ex, 204, null, ""));
    }

    private static void secondsFromNow(String name, long offset) {
        StubServer.var(name, () -> Long.toString(System.currentTimeMillis() / 1000 + offset));
    }
}
