/*
 * Dagger members injector for CoreServices. create wraps a provider of ApiService, and each
 * injectMembers call takes one instance from that provider and assigns it to the package-visible
 * mApiService field through the static injectMApiService.
 */
package tv.federal.di.services;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CoreServices_MembersInjector implements MembersInjector<CoreServices> {

    private final Provider<ApiService> mApiServiceProvider;

    public CoreServices_MembersInjector(Provider<ApiService> apiServiceProvider) {
        mApiServiceProvider = apiServiceProvider;
    }

    public static MembersInjector<CoreServices> create(Provider<ApiService> apiServiceProvider) {
        return new CoreServices_MembersInjector(apiServiceProvider);
    }

    @Override
    public void injectMembers(CoreServices instance) {
        injectMApiService(instance, mApiServiceProvider.get());
    }

    public static void injectMApiService(CoreServices instance, ApiService mApiService) {
        instance.mApiService = mApiService;
    }
}
