// Stand-in for Amazon GameCircle's AmazonGamesStatus: why the service is not ready.
package com.amazon.ags.api;

public enum AmazonGamesStatus { CANNOT_BIND, CANNOT_AUTHORIZE, NOT_AUTHORIZED, NOT_AUTHENTICATED }
