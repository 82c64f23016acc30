/*
 * Stub server: the ad SDK's (ru.valvoro) computed endpoints (part of the stub server, see StubServer).
 * Its ad manifests, VAST documents, VPAID script and MRAID page are the data files under
 * vast.example/.
 *   https://vast.example/media/<name>.ts  an ad video: one 6-second MPEG-TS segment (LiveStreams)
 *   https://vast.example/px/<name>        a tracking pixel (a 1x1 GIF); the record shows the hit
 *   https://ads.example/instream/media/..  the in-stream ads' videos (their VMAP and VAST are data):
 *                                          two segments, 11.5 s, longer than the ads they play
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

final class AdEndpoints {

    private static final byte[] PIXEL = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    private AdEndpoints() {
    }

    static void register() {
        StubServer.handle("vast.example", "/media/", ex -> StubServer.send(ex, 200, "video/mp2t",
                LiveStreams.segment(0, 64, 64, ex.getRequestURI().getPath().hashCode())));
        StubServer.handle("vast.example", "/px/", ex -> StubServer.send(ex, 200, "image/gif", PIXEL));
        StubServer.handle("ads.example", "/instream/media/", ex -> {
            int seed = ex.getRequestURI().getPath().hashCode();
            ByteArrayOutputStream video = new ByteArrayOutputStream();
            video.write(LiveStreams.segment(0, 64, 64, seed));
            video.write(LiveStreams.segment(1, 64, 64, seed));
            StubServer.send(ex, 200, "video/mp2t", video.toByteArray());
        });
    }
}
