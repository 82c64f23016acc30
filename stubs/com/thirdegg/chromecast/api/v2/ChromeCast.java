package com.thirdegg.chromecast.api.v2;

import java.io.IOException;
import java.security.GeneralSecurityException;

import su.litvak.chromecast.api.v2.Application;
import su.litvak.chromecast.api.v2.Request;
import su.litvak.chromecast.api.v2.Status;

/**
 * Replacement for the com.thirdegg Chromecast API's device: a thin wrapper that hands each call on
 * to su.litvak.chromecast:api-v2 (the same API in another package). Messages are that library's
 * Request, statuses its Status and Application.
 */
public final class ChromeCast {

    private final su.litvak.chromecast.api.v2.ChromeCast device;

    ChromeCast(su.litvak.chromecast.api.v2.ChromeCast device) {
        this.device = device;
    }

    public String getName() {
        return device.getName();
    }

    public String getTitle() {
        return device.getTitle();
    }

    public String getAddress() {
        return device.getAddress();
    }

    public void connect() throws IOException, GeneralSecurityException {
        device.connect();
    }

    public void disconnect() throws IOException {
        device.disconnect();
    }

    public Application launchApp(String appId) throws IOException {
        return device.launchApp(appId);
    }

    public void send(String namespace, Request message) throws IOException {
        device.send(namespace, message);
    }

    public Application getRunningApp() throws IOException {
        return device.getRunningApp();
    }

    public Status getStatus() throws IOException {
        return device.getStatus();
    }
}
