/*
 * Shared base for the player's control panels. It tracks touch and remote-key interaction and
 * reports it to a VideoPanel.Actions listener, keeps a visibility flag in step with a toolbar
 * listener, and gives empty defaults for the VideoPanel calls that subclasses fill in.
 * onFinishInflate runs initialize, which subclasses extend to look up their views. On phones,
 * touches pass through processTouchEvent before normal dispatch; on a TV player, key events drive
 * the same start, continue and stop callbacks instead.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.player.VideoPanel;
import ru.welsavia.channelone.tv1player.util.Loggi;

class BaseVideoControlsView extends RelativeLayout implements VideoPanel {

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used to measure how far a gesture has moved.
     */
    private float downX;
    private float downY;
    /**
     * Scaled touch slop from ViewConfiguration; any movement smaller than this still counts as a
     * click.
     */
    private float touchSlop;
    /**
     * Set true on ACTION_DOWN and cleared once the finger moves at least touchSlop on either axis;
     * the final value is passed to onStopInteractionWithPanel.
     */
    private boolean isClick;

    /**
     * Starts as emptyActionsListener, and setActionsListener puts that same object in place of
     * null, so subclasses call it without a null check.
     */
    protected VideoPanel.Actions actionsListener = emptyActionsListener;
    protected ValvoroPlayerToolbarListener valvoroPlayerToolbarListener = emptyVitirnaToolbarListener;

    /**
     * Shows whether the panel was last put into a shown state or hidden through hide(); it does
     * not follow the view visibility that show() and gone() change.
     */
    private boolean isVisible = false;
    protected boolean isTvPlayer = false;

    public BaseVideoControlsView(Context context) {
        super(context);
    }

    public BaseVideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initialize();
    }

    protected void initialize() {
        // initialize runs from onFinishInflate, so this check sees isTvPlayer as it is at that
        // moment; a later isTvPlayer call does not undo these settings.
        if (!isTvPlayer){
            setFocusable(true);
            setFocusableInTouchMode(true);
            setClickable(true);
        }

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    protected void processTouchEvent(MotionEvent event) {
        // Example: a press at (100, 100) followed by a move to (105, 120) gives a largest axis
        // distance of 20. With a touchSlop of 16, isClick turns false and ACTION_UP reports a
        // non-click. Once false, it stays false until the next ACTION_DOWN.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isClick = true;
            downX = event.getRawX();
            downY = event.getRawY();
            actionsListener.onStartInteractionWithPanel();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (calculateMaxDistance(event) >= touchSlop) {
                isClick = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            actionsListener.onStopInteractionWithPanel(isClick);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isTvPlayer){
            // Every key event, whether down or up, tells the listener that the user is still
            // interacting.
            actionsListener.onContinueInteractionWithPanel();
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key press reports a start and then an immediate stop with false, so remote keys never
        // count as clicks.
        if (isTvPlayer){
            if (event.getAction() == KeyEvent.ACTION_DOWN){
                actionsListener.onStartInteractionWithPanel();
            }

            actionsListener.onStopInteractionWithPanel(false);
        }

        return super.onKeyDown(keyCode, event);
    }

    private float calculateMaxDistance(MotionEvent event) {
        // The larger of the horizontal and vertical offsets from the down point, so a diagonal
        // drag is not summed across the two axes.
        return Math.max(Math.abs(downX - event.getRawX()), Math.abs(downY - event.getRawY()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isTvPlayer){
            // Touches are inspected before normal dispatch, so the listener sees them even when a
            // child view consumes them.
            processTouchEvent(event);
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setTimeInfo(int duration, int current) {

    }

    @Override
    public void setSkipTimeInfo(int duration, int position) {

    }

    @Override
    public void setBufferInfo(int bufferedTime) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showSeekState() {
        // Each show state marks the panel visible and shows the toolbar; subclasses call super
        // first and then arrange their own views.
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) {
            valvoroPlayerToolbarListener.show();
        }
    }

    @Override
    public void showMuteState(boolean isMuted) {

    }

    @Override
    public void showEmptyState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) {
            valvoroPlayerToolbarListener.show();
        }
    }

    @Override
    public void showPlayState() {
        Loggi.d("ddd", "showPlayState " + this.getClass().getSimpleName());
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) {
            valvoroPlayerToolbarListener.show();
        }
    }

    @Override
    public void showPauseState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) {
            valvoroPlayerToolbarListener.show();
        }
    }

    @Override
    public void showStopState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) {
            valvoroPlayerToolbarListener.show();
        }

    }

    @Override
    public void hasSubtitles(boolean has) {

    }

    @Override
    public void gone() {
        setVisibility(GONE);
        // Besides hiding the view, gone() drops the actions listener, so later clicks reach the
        // empty listener until setActionsListener is called again.
        actionsListener = emptyActionsListener;
    }

    @Override
    public void hide() {
        isVisible = false;
        if (valvoroPlayerToolbarListener != null) {
            valvoroPlayerToolbarListener.hide();
        }
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void disable() {
        setEnabled(false);
    }

    @Override
    public void enable() {
        setEnabled(true);
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public void setActionsListener(Actions actionsListener) {
        if (actionsListener != null) {
            this.actionsListener = actionsListener;
        } else {
            this.actionsListener = emptyActionsListener;
        }
    }

    @Override
    public void isTvPlayer(boolean isTvPlayer) {
        this.isTvPlayer = isTvPlayer;
    }

    @Override
    public void setToolbarControl(ValvoroPlayerToolbarListener valvoroPlayerToolbarListener) {
        if (valvoroPlayerToolbarListener != null) {
            this.valvoroPlayerToolbarListener = valvoroPlayerToolbarListener;
        } else {
            this.valvoroPlayerToolbarListener = emptyVitirnaToolbarListener;
        }
    }

    @Override
    public void hideAdvertLabel() {
        // Both views are looked up on each call and null-checked, since a subclass layout may not
        // contain them.
        View advertLabel = findViewById(R.id.advert_label);
        if (advertLabel != null) {
            advertLabel.setVisibility(View.GONE);
        }
        View timeLabel = findViewById(R.id.time_text);
        if (timeLabel != null) {
            timeLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPreviousButton() {

    }

    @Override
    public void hidePreviousButton() {

    }

    @Override
    public void showNextButton() {

    }

    @Override
    public void hideNextButton() {

    }

    @Override
    public void setSubtitle(@Nullable Subtitle subtitle) {

    }

    @Override
    public void showAdvertLabel(int adsCount, int adNumber) {
        TextView advertLabel = findViewById(R.id.advert_label);
        if (advertLabel != null) {
            // adNumber counts from zero: adNumber 0 with adsCount 3 shows the label string
            // followed by 1/3.
            advertLabel.setText(getResources().getString(R.string.video_advert_label) + " " + (adNumber + 1) + "/" + adsCount);
            advertLabel.setVisibility(View.VISIBLE);
        }
        View timeLabel = findViewById(R.id.time_text);
        if (timeLabel != null) {
            timeLabel.setVisibility(View.VISIBLE);
        }
    }
}
