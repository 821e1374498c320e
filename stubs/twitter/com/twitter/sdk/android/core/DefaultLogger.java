// Stand-in for the Twitter kit (com.twitter.sdk.android.core), which no registry serves: only what the app calls.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
