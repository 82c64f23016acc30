/*
 * Maps an Rx error to a user-facing message: accept reports most errors to Crashlytics, turns the
 * throwable into one of three string resources and hands the text to the subclass through call.
 */
package tv.federal.di.services.exceptions;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.stream.MalformedJsonException;

import io.reactivex.functions.Consumer;

import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

import tv.federal.R;
import tv.federal.utils.Utils;

public abstract class ApiException implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) {
        // Unknown-host errors, raised when a host name cannot be resolved, are not sent to
        // Crashlytics; every other throwable is recorded.
        if (!(throwable instanceof UnknownHostException))
            FirebaseCrashlytics.getInstance().recordException(throwable);

        call(buildErrorMessage(throwable));
    }

    public abstract void call(String errorMessage);

    @NonNull
    private String buildErrorMessage(Throwable throwable) {
        if (throwable instanceof HttpException) {
            return Utils.getString(R.string.error_server_connection);
        } else if (throwable instanceof SocketTimeoutException || throwable instanceof NoRouteToHostException) {
            return Utils.getString(R.string.error_internet_connection);
        } else if (throwable instanceof UnknownHostException) {
            return Utils.getString(R.string.error_internet_connection);
        } else if (throwable instanceof MalformedJsonException) {
            return Utils.getString(R.string.error_internet_connection);
        } else {
            return Utils.getString(R.string.error_default);
        }
    }
}
