package ru.welsavia.channelone.tv1player.player;

import android.os.Bundle;

import androidx.annotation.LayoutRes;

/**
 * Builds the live player fragment: the remote config URL and, optionally, a layout of the live
 * controls that replaces the component's own.
 */
public class PlayerLiveFragmentBuilder {

    private final Bundle arguments = new Bundle();

    public PlayerLiveFragmentBuilder buildWithRemoteConfig(String remoteConfigUrl) {
        arguments.putString(ConfigurationMapper.ARG_REMOTE_CONFIG_URL, remoteConfigUrl);
        return this;
    }

    public PlayerLiveFragmentBuilder addCustomControlsResource(@LayoutRes int controlsRes) {
        arguments.putInt(ConfigurationMapper.ARG_CONTROLS_RES, controlsRes);
        return this;
    }

    public ValvoroTVPlayerFragment getResult() {
        return ValvoroTVPlayerFragment.createNewInstance(new Bundle(arguments));
    }
}
