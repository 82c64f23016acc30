/*
 * Declares the singleton-scoped dependency graph built from ContextModule and ApiModule; it
 * exposes the application Context and fills the injected members of a CoreServices instance.
 */
package tv.federal.di.components;

import android.content.Context;

import dagger.Component;

import javax.inject.Singleton;

import tv.federal.di.modules.ApiModule;
import tv.federal.di.modules.ContextModule;
import tv.federal.di.services.CoreServices;

@Singleton
@Component(
        modules = {
                ContextModule.class,
                ApiModule.class
        }
)
public interface AppComponent {

    Context getContext();

    void inject(CoreServices coreServices);

}
