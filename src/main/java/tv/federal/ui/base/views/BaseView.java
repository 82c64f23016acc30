/*
 * Declares the error and progress commands that screen views receive; the class-level strategy
 * runs each one once and never replays it after the view is recreated.
 */
package tv.federal.ui.base.views;

import androidx.annotation.StringRes;

import moxy.MvpView;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

@StateStrategyType(OneExecutionStateStrategy.class)
public interface BaseView extends MvpView
{
    void onShowError(@StringRes int msgId);

    void onShowError(String message);

    void onShowProgressBar(boolean show);
}
