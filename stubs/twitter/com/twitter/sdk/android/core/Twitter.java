// Stand-in for the Twitter kit (com.twitter.sdk.android.core), which no registry serves: only what the app calls.
package com.twitter.sdk.android.core;

public class Twitter {
    static TwitterConfig config;

    public static void initialize(TwitterConfig config) {
        Twitter.config = config;
    }
}
