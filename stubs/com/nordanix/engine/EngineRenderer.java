// Stand-in for the native engine behind BlammoRenderer's native methods (see Engine.java).
package com.nordanix.engine;

import com.nordanix.blammo.BlammoRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BlammoRenderer.class)
public class EngineRenderer {

    @Implementation
    protected void AppCreate(int width, int height, String appName, String appVersion, String deviceId, String dataDir,
            String cacheDir, String externalCacheDir, String externalFilesDir, boolean isFirstRun, String locale) {
        Engine.called("AppCreate", width, height, appName, appVersion, deviceId, dataDir, cacheDir, externalCacheDir,
                externalFilesDir, isFirstRun, locale);
    }

    @Implementation
    protected void AppUpdate() {
        Engine.called("AppUpdate");
    }

    @Implementation
    protected void AppRender() {
        Engine.called("AppRender");
    }

    @Implementation
    protected void AppPause() {
        Engine.called("AppPause");
    }

    @Implementation
    protected void AppResume(boolean lostSurface) {
        Engine.called("AppResume", lostSurface);
    }

    @Implementation
    protected void AppTouchDown(float x, float y, int id, int index) {
        Engine.called("AppTouchDown", x, y, id, index);
    }

    @Implementation
    protected void AppTouchMove(int numPoints, float[] x, float[] y, int[] indices) {
        Engine.called("AppTouchMove", numPoints, x, y, indices);
    }

    @Implementation
    protected void AppTouchUp(float x, float y, int id, int index, int tapCount) {
        Engine.called("AppTouchUp", x, y, id, index, tapCount);
    }

    @Implementation
    protected void receivedNotification(int id, int payload) {
        Engine.called("receivedNotification", id, payload);
    }

    @Implementation
    protected void playbackComplete(int payload) {
        Engine.called("playbackComplete", payload);
    }

    @Implementation
    protected void KeyboardInputMgrChanged(String text, long address) {
        Engine.called("KeyboardInputMgrChanged", text, address);
    }

    @Implementation
    protected void KeyboardInputMgrDismiss(String text, long address) {
        Engine.called("KeyboardInputMgrDismiss", text, address);
    }

    @Implementation
    protected void AppDestroy() {
        Engine.called("AppDestroy");
    }

    @Implementation
    protected void AndroidEvent(int event) {
        Engine.called("AndroidEvent", event);
    }

    @Implementation
    protected void facebookCallback(String response) {
        Engine.called("facebookCallback", response);
    }

    @Implementation
    protected void facebookRequestCallback(String response, long pfCallback, long pCallbackData) {
        Engine.called("facebookRequestCallback", response, pfCallback, pCallbackData);
    }
}
