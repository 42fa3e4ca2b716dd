// Stand-in for Amazon GameCircle's ErrorCode.
package com.amazon.ags.api;

public enum ErrorCode { DATA_VALIDATION_ERROR, NETWORK_ERROR, UNRECOVERABLE }
