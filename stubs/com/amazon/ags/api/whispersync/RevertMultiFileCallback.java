// Stand-in for Amazon GameCircle's Whispersync RevertMultiFileCallback.
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.ErrorCode;

public interface RevertMultiFileCallback {
    void onPlayerCancelled();
    void onRevertFailure(ErrorCode error);
    void onRevertedGameData();
}
