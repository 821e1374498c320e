// Stand-in for the Twitter kit (com.twitter.sdk.android.core), which no registry serves: only what the app calls.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    /** The signed-in session, or null when there is none. */
    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
