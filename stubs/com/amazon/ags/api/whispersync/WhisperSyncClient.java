// Stand-in for Amazon GameCircle's WhisperSyncClient. The cloud copy of the game's files is kept
// in memory as the description of the progress uploaded last; the previous upload is what a revert
// goes back to. Answers reach the request's callback on the main looper.
package com.amazon.ags.api.whispersync;

import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.ErrorCode;

import java.io.IOException;

public class WhisperSyncClient {
    /** Set when another device uploaded progress this one has not unpacked yet (test code sets it). */
    public boolean newerCloudData;
    public String cloudDescription;
    public SynchronizeMultiFileRequest lastRequest;
    private String previousDescription;
    private final Handler main = new Handler(Looper.getMainLooper());

    public void synchronize(final SynchronizeMultiFileRequest request) {
        lastRequest = request;
        main.post(new Runnable() {
            public void run() {
                if (newerCloudData) request.callback.onNewGameData();
                else request.callback.onAlreadySynchronized();
            }
        });
    }

    public void synchronizeProgress(final SynchronizeMultiFileProgressRequest request) {
        lastRequest = request;
        if (newerCloudData) {
            synchronize(request);
            return;
        }
        previousDescription = cloudDescription;
        cloudDescription = request.getDescription();
        main.post(new Runnable() { public void run() { request.callback.onGameUploadSuccess(); } });
    }

    public void requestRevert(final RevertMultiFileCallback callback) {
        final boolean reverted = previousDescription != null;
        if (reverted) {
            cloudDescription = previousDescription;
            previousDescription = null;
            newerCloudData = true;
        }
        main.post(new Runnable() {
            public void run() {
                if (reverted) callback.onRevertedGameData();
                else callback.onRevertFailure(ErrorCode.DATA_VALIDATION_ERROR);
            }
        });
    }

    /** Replaces the local files with the cloud copy. */
    public void unpackNewMultiFileGameData() throws IOException {
        newerCloudData = false;
    }
}
