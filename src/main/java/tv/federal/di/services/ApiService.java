/*
 * Holds the app's three HTTP clients and the URL constants they use. Api and MediascopeApi arrive
 * ready-made through the constructor, while StatsApi is built later. The constructor prepares a
 * shared OkHttp client, and createStatsApiClient must be called with a host before getStatsApi
 * returns anything but null. Calling createStatsApiClient again replaces StatsApi with one aimed
 * at the new host, reusing the same OkHttp client.
 */
package tv.federal.di.services;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tv.federal.data.responses.Channels;
import tv.federal.data.responses.Program;

public class ApiService {

    private Api mApi;

    private MediascopeApi mediascopeApi;

    private OkHttpClient statsApiClient;

    private StatsApi statsApi;

    public ApiService(Api api, MediascopeApi mediascopeApi) {

        mApi = api;
        this.mediascopeApi = mediascopeApi;

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Reads on the stats client may wait up to 120 s. StatsRequestInterceptor is an
        // application interceptor and the logger is a network interceptor, so the log shows the
        // rewritten URL as it is actually sent.
        statsApiClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .addNetworkInterceptor(loggingInterceptor)
                .addInterceptor(new StatsRequestInterceptor())
                .build();
    }

    public Api getApi() {
        return mApi;
    }

    public MediascopeApi getMediascopeApi() {
        return mediascopeApi;
    }

    public StatsApi getStatsApi() {
        return statsApi;
    }

    /**
     * Built on MEDIASCOPE_URL, not on API_URL.
     */
    public String getProgramUrl() {
        return getMediascopeUrl() + "/program/app/v2/android";
    }

    public void createStatsApiClient(String host) {
        statsApi = new Retrofit.Builder()
                .baseUrl("https://" + host)
                .client(statsApiClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(StatsApi.class);
    }

    // Rebuilds the request with '=' characters decoded back from "%3D" in the URL
    class StatsRequestInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {

            // Example: ...?wmsAuthSign=a%3Db becomes ...?wmsAuthSign=a=b. Only the URL is copied
            // into the new request, so it is sent as a plain GET.
            String url = chain.request().url().toString();
            url = url.replace("%3D", "=");

            Request request = new Request.Builder().url(url).build();

            return chain.proceed(request);
        }
    }

    public interface Api {

        @GET("https://channels.example/channels_tel_new.json")
        Observable<Channels> getChannels(
                @Query("fit") long fit,
                @Query("ln") int ln,
                @Query("did") String did,
                @Query("wt") long wt
        );

        @GET("api/android/program")
        Observable<Program> getProgram(@Query("id") long channelId);
    }

    public interface StatsApi {

        /**
         * encoded = true inserts the playlist path and the sign value without escaping, so slashes
         * and other reserved characters are sent exactly as supplied.
         */
        @GET("{playlist}")
        Observable<ResponseBody> getChunk(
                @Path(value = "playlist", encoded = true) String curPlaylist,
                @Query(value = PARAMETER_WMS_AUTH_SIGN, encoded = true) String wmsAuth);

        @GET("{chunk}")
        Observable<ResponseBody> getDates(
                @Path(value = "chunk", encoded = true) String chunk,
                @Query("nimblesessionid") long nimbleSessionId,
                @Query(value = PARAMETER_WMS_AUTH_SIGN, encoded = true) String wmsAuth
        );
    }

    public interface MediascopeApi {

        /**
         * params is inserted without escaping. The leading slash makes the path resolve against
         * the root of MEDIASCOPE_URL's host.
         */
        @GET("/V13a**{params}")
        Observable<ResponseBody> tickCounter(@Path(value = "params", encoded = true) String params);

        enum Params {
            catid,
            vcid,
            vcver,
            fts,
            vts,
            evtp,
            dvtp,
            adid,
            advid,
            mac,
            app,
            tmsec
        }
    }

    public static final String API_URL = "https://api.example";

    public static final String MEDIASCOPE_URL = "http://api.example";

    public static final String PARAMETER_WMS_AUTH_SIGN = "wmsAuthSign";

    public static String getApiUrl() {
        return API_URL;
    }

    public static String getMediascopeUrl() {
        return MEDIASCOPE_URL;
    }
}
