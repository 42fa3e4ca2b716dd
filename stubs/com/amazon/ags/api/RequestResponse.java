// Stand-in for Amazon GameCircle's RequestResponse: whether a request failed.
package com.amazon.ags.api;

public class RequestResponse {
    private final ErrorCode error;

    public RequestResponse(ErrorCode error) {
        this.error = error;
    }

    public boolean isError() { return error != null; }
    public ErrorCode getError() { return error; }
}
