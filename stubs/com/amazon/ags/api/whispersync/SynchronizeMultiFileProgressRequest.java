// Stand-in for Amazon GameCircle's Whispersync SynchronizeMultiFileProgressRequest: a sync that
// uploads the player's progress under a description.
package com.amazon.ags.api.whispersync;

public class SynchronizeMultiFileProgressRequest extends SynchronizeMultiFileRequest {
    private String description = "";

    public SynchronizeMultiFileProgressRequest(SynchronizeMultiFileCallback callback) {
        super(callback);
    }

    public void setDescription(String description) { this.description = description; }
    public String getDescription() { return description; }
}
