/*
 * Base presenter that injects the shared CoreServices and collects Rx subscriptions in one
 * CompositeDisposable, which is disposed when the presenter is destroyed.
 */
package tv.federal.ui.base.presenters;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;

import moxy.MvpPresenter;

import retrofit2.HttpException;

import tv.federal.BaseApplication;
import tv.federal.di.services.CoreServices;
import tv.federal.ui.base.views.BaseView;

public class BasePresenter<T extends BaseView> extends MvpPresenter<T> {

    protected CoreServices mCoreServices = new CoreServices();
    protected CompositeDisposable disposable = new CompositeDisposable();

    public BasePresenter() {
        // Injection happens in the constructor, so mCoreServices is ready before any subclass
        // constructor body runs.
        BaseApplication.getAppComponent().inject(mCoreServices);
    }

    @Override
    public void onDestroy() {
        disposable.dispose();
        super.onDestroy();
    }

    protected boolean isNetworkException(Throwable e) {
        // IOException covers timeouts and unreachable hosts; HttpException covers error status
        // responses.
        return e instanceof IOException || e instanceof HttpException;
    }
}
