/*
 * Supplies the Context given at construction to the dependency graph as a singleton.
 */
package tv.federal.di.modules;

import android.content.Context;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class ContextModule {

    private final Context mContext;

    public ContextModule(Context context) {
        mContext = context;
    }

    @Provides
    @Singleton
    public Context provideContext() {
        // Returns that same object on every call.
        return mContext;
    }

}
