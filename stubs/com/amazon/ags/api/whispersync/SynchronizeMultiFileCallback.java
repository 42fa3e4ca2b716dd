// Stand-in for Amazon GameCircle's Whispersync SynchronizeMultiFileCallback.
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.ErrorCode;

public interface SynchronizeMultiFileCallback {
    void onAlreadySynchronized();
    void onConflictDeferral();
    void onGameUploadSuccess();
    void onNewGameData();
    void onSynchronizeFailure(ErrorCode error);
}
