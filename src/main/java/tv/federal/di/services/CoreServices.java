/*
 * Holds the ApiService that Dagger injects into its field.
 */
package tv.federal.di.services;

import javax.inject.Inject;

public class CoreServices {

    @Inject
    ApiService mApiService;

    public ApiService getApiService() {
        return mApiService;
    }
}
