/*
 * Implements AppComponent with one provider per binding. Builder collects the modules, and
 * initialize wraps each module factory in DoubleCheck, so each binding is created once per
 * component and then cached. inject hands the cached ApiService to CoreServices. The ApiService
 * provider depends on the Api and MediascopeApi providers, so those two are assigned before it.
 * Only ContextModule must be supplied; RetrofitModule and ApiModule fall back to default
 * instances.
 */
package tv.federal.di.components;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.federal.di.modules.ApiModule;
import tv.federal.di.modules.ApiModule_ProvideApiServiceFactory;
import tv.federal.di.modules.ContextModule;
import tv.federal.di.modules.ContextModule_ProvideContextFactory;
import tv.federal.di.modules.RetrofitModule;
import tv.federal.di.modules.RetrofitModule_ProvideApiFactory;
import tv.federal.di.modules.RetrofitModule_ProvideMediascopeApiFactory;
import tv.federal.di.services.ApiService;
import tv.federal.di.services.CoreServices;
import tv.federal.di.services.CoreServices_MembersInjector;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Context> provideContextProvider;

  private Provider<ApiService.Api> provideApiProvider;

  private Provider<ApiService.MediascopeApi> provideMediascopeApiProvider;

  private Provider<ApiService> provideApiServiceProvider;

  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: the ApiService factory stores the two Retrofit provider fields as they are
   * when it is created, so assigning provideApiServiceProvider first would hand it nulls.
   */
  private void initialize(final Builder builder) {
    this.provideContextProvider =
        DoubleCheck.provider(ContextModule_ProvideContextFactory.create(builder.contextModule));
    this.provideApiProvider =
        DoubleCheck.provider(
            RetrofitModule_ProvideApiFactory.create(builder.retrofitModule));
    this.provideMediascopeApiProvider =
        DoubleCheck.provider(
            RetrofitModule_ProvideMediascopeApiFactory.create(builder.retrofitModule));
    this.provideApiServiceProvider =
        DoubleCheck.provider(
            ApiModule_ProvideApiServiceFactory.create(
                builder.apiModule, provideApiProvider, provideMediascopeApiProvider));
  }

  @Override
  public Context getContext() {
    return provideContextProvider.get();
  }

  @Override
  public void inject(CoreServices coreServices) {
    injectCoreServices(coreServices);
  }

  /**
   * Reading from the DoubleCheck provider means every injected CoreServices receives the same
   * ApiService, which is built on the first call.
   */
  private CoreServices injectCoreServices(CoreServices instance) {
    CoreServices_MembersInjector.injectMApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  public static final class Builder {
    private ContextModule contextModule;

    private ApiModule apiModule;

    private RetrofitModule retrofitModule;

    private Builder() {}

    /**
     * Fails fast when no ContextModule was given, because Context has no default; the other two
     * modules have no-arg constructors and are created here when missing.
     */
    public AppComponent build() {
      if (contextModule == null) {
        throw new IllegalStateException(ContextModule.class.getCanonicalName() + " must be set");
      }
      if (retrofitModule == null) {
        this.retrofitModule = new RetrofitModule();
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Each setter rejects null through checkNotNull, so a null module fails at this call instead
     * of at first use.
     */
    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    public Builder retrofitModule(RetrofitModule retrofitModule) {
      this.retrofitModule = Preconditions.checkNotNull(retrofitModule);
      return this;
    }
  }
}
