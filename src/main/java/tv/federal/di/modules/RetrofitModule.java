/*
 * Builds the app's two Retrofit clients. Each gets its own OkHttp client (60 s connect timeout, 30
 * s read timeout, full body logging) and an RxJava2 call adapter, so endpoints return Observables.
 * The Api client also gets a Gson converter with a custom deserializer, which turns channel-source
 * JSON into WebviewSource, ValvoroSource or NativeSource based on its "type" field. The
 * MediascopeApi client has no converter, so its endpoints can only return raw ResponseBody.
 */
package tv.federal.di.modules;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import dagger.Provides;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.federal.data.responses.IChannelSource;
import tv.federal.data.responses.NativeSource;
import tv.federal.data.responses.ValvoroSource;
import tv.federal.data.responses.WebviewSource;
import tv.federal.di.services.ApiService;

@dagger.Module
public class RetrofitModule {

    @Provides
    @Singleton
    public ApiService.Api provideApi() {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs the headers and the full request and response bodies of every call made
        // through this client.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Picks the concrete channel source class from the "type" field
        gsonBuilder.registerTypeAdapter(IChannelSource.class, new JsonDeserializer<IChannelSource>() {
            @Override
            public IChannelSource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

                // getAsJsonObject throws IllegalStateException when a source entry is not a JSON
                // object. A missing "type" makes get return null, and the next line then throws
                // NullPointerException.
                JsonObject sourceObject = json.getAsJsonObject();

                String type = sourceObject.get("type").getAsString();

                // A type string not listed here falls through the switch and yields null, so the
                // value being deserialized becomes null instead of failing the whole parse.
                switch (type) {

                    case "webview":

                        String url = sourceObject.get("url").getAsString();
                        return new WebviewSource(url);

                    case "valvoro":

                        String config = sourceObject.get("config").getAsString();
                        return new ValvoroSource(config);

                    case "native":

                        JsonElement streamHQJsonElement = sourceObject.get("streamHQ");
                        // streamHQ is optional: an absent field and a JSON null both map to a Java
                        // null.
                        String streamHQ = streamHQJsonElement != null && !streamHQJsonElement.isJsonNull() ? streamHQJsonElement.getAsString() : null;

                        NativeSource.StreamType defaultStream = null;
                        // Any failure leaves defaultStream null, whether the field is missing or
                        // its name matches no StreamType constant (valueOf is case-sensitive).
                        try {
                            defaultStream = NativeSource.StreamType.valueOf(sourceObject.get("defaultStream").getAsString());
                        } catch (Exception e) { }

                        // streamSQ, startAsValvoro and sendStats must be present; a missing one
                        // throws NullPointerException.
                        return new NativeSource(
                                sourceObject.get("streamSQ").getAsString(),
                                streamHQ,
                                defaultStream,
                                sourceObject.get("startAsValvoro").getAsBoolean(),
                                sourceObject.get("sendStats").getAsBoolean());
                }

                return null;
            }
        });

        // The base URL resolves relative paths such as api/android/program. getChannels declares
        // an absolute URL, which Retrofit uses as-is and ignores the base.
        return new Retrofit.Builder()
                .baseUrl(ApiService.getApiUrl())
                        .client(okHttpClient)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                        .build().create(ApiService.Api.class);
    }

    @Provides
    @Singleton
    public ApiService.MediascopeApi provideMediascopeApi() {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();

        // Differs from provideApi only in its base URL and in having no Gson converter.
        return new Retrofit.Builder()
                .baseUrl(ApiService.getMediascopeUrl())
                        .client(okHttpClient)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build().create(ApiService.MediascopeApi.class);
    }

}
