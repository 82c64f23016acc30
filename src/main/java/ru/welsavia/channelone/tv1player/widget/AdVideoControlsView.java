/*
 * Drives the on-screen controls shown during ad playback. The base view's onFinishInflate calls
 * initialize, which looks up the child views and routes their clicks and the mute toggle to the
 * AdvertActions listener. Until setAdvertActionsListener supplies a listener, those clicks do
 * nothing. The player then sets what is visible through the AdVideoPanel and VideoPanel methods,
 * and feeds progress through setTimeInfo and setSkipTimeInfo, which display remaining time rather
 * than elapsed time. On a TV player a key press moves focus to the first visible ad control.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.player.AdVideoPanel;
import ru.welsavia.channelone.tv1player.util.TimeUtils;

public class AdVideoControlsView extends BaseVideoControlsView implements AdVideoPanel {

    private ProgressBar mProgressBar;
    private SeekBar mSeekBar;
    private TextView mTimeText;
    private ImageButton mCloseButton;
    private TextView mSkipTimer;
    private Button mSkipButton;
    private TextView mClickThroughButton;
    private View mAdFrame;
    private CheckBox volumeButton;

    /**
     * Receives every ad action from this view; it stays null until setAdvertActionsListener is
     * called, and each click handler checks it, so a click before then is dropped.
     */
    private AdVideoPanel.AdvertActions advertActionsListener;

    public AdVideoControlsView(Context context) {
        super(context);
    }

    public AdVideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isTvPlayer){
            // Focus goes to the first visible control in the order click-through, skip, close, so
            // the remote lands on a button it can press; the click-through button is null-checked
            // because findViewById leaves it null when the layout has no such view.
            if (mClickThroughButton != null && mClickThroughButton.getVisibility() == View.VISIBLE){
                mClickThroughButton.requestFocus();
            } else if (mSkipButton.getVisibility() == View.VISIBLE){
                mSkipButton.requestFocus();
            } else if (mCloseButton.getVisibility() == View.VISIBLE){
                mCloseButton.requestFocus();
            }
        }

        // The key still reaches the base class, which on a TV player reports the interaction to
        // the actions listener.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initialize() {
        super.initialize();

        mAdFrame = findViewById(R.id.ad_frame);
        // A tap anywhere on the ad frame is reported as a click-through with false, while the
        // dedicated button below passes true, which lets the listener tell the two apart.
        mAdFrame.setOnClickListener(view -> {
            if (advertActionsListener != null) {
                advertActionsListener.onClickThrough(false);
            }
        });

        mCloseButton = findViewById(R.id.close_button);
        // Close and skip both trigger onSkipClick; they differ only in when the player makes each
        // of them visible.
        mCloseButton.setOnClickListener(view -> {
            if (advertActionsListener != null) {
                advertActionsListener.onSkipClick();
            }
        });

        mSkipButton = findViewById(R.id.skip_button);
        mSkipButton.setOnClickListener(view -> {
            if (advertActionsListener != null) {
                advertActionsListener.onSkipClick();
            }
        });

        mClickThroughButton = findViewById(R.id.click_through_button);
        if (mClickThroughButton != null){
            // The whole default label is underlined; showAdvertLinkButton later replaces it with
            // underlined call-to-action text.
            SpannableString string = new SpannableString(getContext().getString(R.string.video_click_through_button));
            string.setSpan(new UnderlineSpan(), 0, string.length(), 0);
            mClickThroughButton.setText(string);

            mClickThroughButton.setOnClickListener(view -> {
                if (advertActionsListener != null) {
                    advertActionsListener.onClickThrough(true);
                }
            });
        }

        mSeekBar = findViewById(R.id.seek_bar);
        // Padding is cleared so the track is not inset from the panel edges.
        mSeekBar.setPadding(0, 0, 0, 0);
        // the seek bar only displays progress and ignores user touches
        mSeekBar.setOnTouchListener((view, motionEvent) -> true);
        mTimeText = findViewById(R.id.time_text);
        mProgressBar = findViewById(R.id.progress_bar);
        mSkipTimer = findViewById(R.id.skip_time_text);

        volumeButton = findViewById(R.id.mute_button);
        // The new checked state goes to onVolumeClick; the change listener also fires when the
        // state is set from code, not only on a tap.
        volumeButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (advertActionsListener != null) {
                advertActionsListener.onVolumeClick(isChecked);
            }
        });
    }

    @Override
    public void showSkipButton() {
        mSkipButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAdvertLinkFrame() {
        if (mAdFrame != null) {
            mAdFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideSkipButton() {
        mSkipButton.setVisibility(View.GONE);
    }

    @Override
    public void hideAdvertLinkFrame() {
        if (mAdFrame != null) {
            mAdFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSkipText() {
        mSkipTimer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSkipText() {
        mSkipTimer.setVisibility(View.GONE);
    }

    @Override
    public void showCloseButton() {
        mCloseButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCloseButton() {
        mCloseButton.setVisibility(View.GONE);
    }

    @Override
    public void showVolumeButton() {
        volumeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideVolumeButton() {
        volumeButton.setVisibility(View.GONE);
    }

    @Override
    public void showMuteState(boolean isMuted) {

    }

    @Override
    public void setAdvertActionsListener(AdVideoPanel.AdvertActions advertActionsListener) {
        this.advertActionsListener = advertActionsListener;
    }

    @Override
    public void showAdvertLinkButton(String ctaText, boolean isEnabled) {
        // Shows the button with the given text underlined from start to end; with isEnabled false
        // it stays visible but ignores clicks.
        if (mClickThroughButton != null){
            SpannableString string = new SpannableString(ctaText);
            string.setSpan(new UnderlineSpan(), 0, ctaText.length(), 0);
            mClickThroughButton.setText(string);
            mClickThroughButton.setVisibility(View.VISIBLE);
            mClickThroughButton.setEnabled(isEnabled);
        }
    }

    @Override
    public void hideAdvertLinkButton() {
        // Both routes to the ad link are hidden here: the button and the tappable frame.
        if (mClickThroughButton != null){
            mClickThroughButton.setVisibility(View.GONE);
        }
        if (mAdFrame != null) {
            mAdFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        // The base call marks the panel visible and shows the toolbar. After that the seek bar and
        // every ad control are hidden; showPlayState brings the seek bar back, while the other
        // controls need their own show calls.
        super.showEmptyState();
        mSeekBar.setVisibility(View.GONE);
        hideSkipButton();
        hideSkipText();
        hideVolumeButton();
        hideCloseButton();
        hideAdvertLinkButton();
    }

    @Override
    public void showPlayState() {
        super.showPlayState();
        //show panel on advert
        mSeekBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTimeInfo(int duration, int position) {
        super.setTimeInfo(duration, position);
        // The text counts down: with duration 30000 and position 12000 it shows 18000 formatted by
        // TimeUtils, and the bar gets max 30000 and progress 12000. Max is set before progress so
        // the progress is not clamped to the previous ad's smaller max.
        mTimeText.setText(TimeUtils.getFormattedTime(duration - position));
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(position);
    }

    @Override
    public void setSkipTimeInfo(int duration, int position) {
        super.setSkipTimeInfo(duration, position);
        // The remaining wait, duration minus position, fills the video_skip_label format string;
        // for duration 5000 and position 2000 it receives 3000, formatted.
        mSkipTimer.setText(
                String.format(getContext().getString(R.string.video_skip_label),
                        TimeUtils.getFormattedTime(duration - position)));
    }


}
