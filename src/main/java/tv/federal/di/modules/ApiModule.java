/*
 * Supplies the singleton ApiService by combining the Api and MediascopeApi clients, which come
 * from the included RetrofitModule.
 */
package tv.federal.di.modules;

import dagger.Provides;

import javax.inject.Singleton;

import tv.federal.di.services.ApiService;

@dagger.Module(
        includes = RetrofitModule.class
)
public class ApiModule {

    @Provides
    @Singleton
    public ApiService provideApiService(ApiService.Api api, ApiService.MediascopeApi mediascopeApi) {

        return new ApiService(api, mediascopeApi);
    }

}
