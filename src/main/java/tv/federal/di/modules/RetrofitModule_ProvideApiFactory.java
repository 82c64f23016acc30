/*
 * Exposes RetrofitModule.provideApi as a Provider. Each get call runs provideApi again, so it
 * builds a new OkHttp client and Retrofit instance every time; the component wraps it in
 * DoubleCheck so that only one Api is shared.
 */
package tv.federal.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.federal.di.services.ApiService;

public final class RetrofitModule_ProvideApiFactory implements Factory<ApiService.Api> {
  private final RetrofitModule module;

  public RetrofitModule_ProvideApiFactory(RetrofitModule module) {
    this.module = module;
  }

  @Override
  public ApiService.Api get() {
    return provideInstance(module);
  }

  public static ApiService.Api provideInstance(RetrofitModule module) {
    return proxyProvideApi(module);
  }

  public static RetrofitModule_ProvideApiFactory create(RetrofitModule module) {
    return new RetrofitModule_ProvideApiFactory(module);
  }

  public static ApiService.Api proxyProvideApi(RetrofitModule instance) {
    return Preconditions.checkNotNull(instance.provideApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
