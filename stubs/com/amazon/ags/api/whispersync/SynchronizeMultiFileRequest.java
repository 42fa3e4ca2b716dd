// Stand-in for Amazon GameCircle's Whispersync SynchronizeMultiFileRequest.
package com.amazon.ags.api.whispersync;

import com.amazon.ags.constants.whispersync.ConflictStrategy;

public class SynchronizeMultiFileRequest {
    final SynchronizeMultiFileCallback callback;
    private ConflictStrategy conflictStrategy = ConflictStrategy.PLAYER_SELECT;

    public SynchronizeMultiFileRequest(SynchronizeMultiFileCallback callback) {
        this.callback = callback;
    }

    public void setConflictStrategy(ConflictStrategy strategy) { this.conflictStrategy = strategy; }
    public ConflictStrategy getConflictStrategy() { return conflictStrategy; }
}
