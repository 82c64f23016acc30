/*
 * Adapts ApiModule.provideApiService to the Provider interface. On every call, get resolves both
 * Retrofit clients from their providers, passes them to the module and rejects a null result. This
 * factory does no caching; DaggerAppComponent wraps it in DoubleCheck.
 */
package tv.federal.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.federal.di.services.ApiService;

public final class ApiModule_ProvideApiServiceFactory implements Factory<ApiService> {
  private final ApiModule module;

  private final Provider<ApiService.Api> apiProvider;

  private final Provider<ApiService.MediascopeApi> mediascopeApiProvider;

  public ApiModule_ProvideApiServiceFactory(
      ApiModule module,
      Provider<ApiService.Api> apiProvider,
      Provider<ApiService.MediascopeApi> mediascopeApiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.mediascopeApiProvider = mediascopeApiProvider;
  }

  @Override
  public ApiService get() {
    return provideInstance(module, apiProvider, mediascopeApiProvider);
  }

  /**
   * Calls get on both providers before invoking the module, so a failure in either provider
   * surfaces here rather than inside ApiService.
   */
  public static ApiService provideInstance(
      ApiModule module,
      Provider<ApiService.Api> apiProvider,
      Provider<ApiService.MediascopeApi> mediascopeApiProvider) {
    return proxyProvideApiService(module, apiProvider.get(), mediascopeApiProvider.get());
  }

  public static ApiModule_ProvideApiServiceFactory create(
      ApiModule module,
      Provider<ApiService.Api> apiProvider,
      Provider<ApiService.MediascopeApi> mediascopeApiProvider) {
    return new ApiModule_ProvideApiServiceFactory(module, apiProvider, mediascopeApiProvider);
  }

  /**
   * Also works with clients that are already resolved; a null from the module becomes a
   * NullPointerException carrying the given message.
   */
  public static ApiService proxyProvideApiService(ApiModule instance,
      ApiService.Api api, ApiService.MediascopeApi mediascopeApi) {
    return Preconditions.checkNotNull(instance.provideApiService(api, mediascopeApi), "Cannot return null from a non-@Nullable @Provides method");
  }
}
