/*
 * Exposes RetrofitModule.provideMediascopeApi as a Provider with no caching of its own, so each
 * get builds a fresh client. checkNotNull turns a null from the module into a
 * NullPointerException, and the DoubleCheck wrapper in DaggerAppComponent keeps one instance per
 * component.
 */
package tv.federal.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.federal.di.services.ApiService;

public final class RetrofitModule_ProvideMediascopeApiFactory implements Factory<ApiService.MediascopeApi> {
  private final RetrofitModule module;

  public RetrofitModule_ProvideMediascopeApiFactory(RetrofitModule module) {
    this.module = module;
  }

  @Override
  public ApiService.MediascopeApi get() {
    return provideInstance(module);
  }

  public static ApiService.MediascopeApi provideInstance(RetrofitModule module) {
    return proxyProvideMediascopeApi(module);
  }

  public static RetrofitModule_ProvideMediascopeApiFactory create(RetrofitModule module) {
    return new RetrofitModule_ProvideMediascopeApiFactory(module);
  }

  public static ApiService.MediascopeApi proxyProvideMediascopeApi(RetrofitModule instance) {
    return Preconditions.checkNotNull(instance.provideMediascopeApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
