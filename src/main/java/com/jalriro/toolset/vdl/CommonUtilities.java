package com.jalriro.toolset.vdl;

import android.content.Context;
import android.content.Intent;

public class CommonUtilities {
    public static final String DISPLAY_MESSAGE_ACTION = "com.jalriro.toolset.vdl.DISPLAY_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Broadcasts the message to whichever screen listens for it; safe from a background thread.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
