/*
 * Checks that a push message's data becomes one notification titled with the app name, whose tap
 * opens MainActivity with a command and a parameter. The ntpype key supplies the command and
 * ddspid the parameter. Without them, the command falls back to Open_TV_From_Push and the
 * parameter to an empty string.
 */
package com.jalriro.toolset.vdl.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.jalriro.toolset.vdl.MainActivity;
import com.jalriro.toolset.vdl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Delivers one message and returns the single notification it must post; cancelAll empties the
     * manager so the next call again expects exactly one.
     */
    private Notification receive(MyFirebaseMessagingService service, Bundle data) {
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        manager.cancelAll();
        return notification;
    }

    @Test
    public void aPushMessageBecomesANotificationThatOpensMainActivity() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("message", "New video");
        data.putString("ntpype", "Open_Gallery");
        data.putString("ddspid", "42");
        Notification notification = receive(service, data);
        assertEquals(service.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New video", notification.extras.getString(Notification.EXTRA_TEXT));
        // The shadow exposes the intent inside the PendingIntent, so its target and extras can be
        // read.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Open_Gallery", intent.getStringExtra("command"));
        assertEquals("42", intent.getStringExtra("param_value"));

        // Removing both keys checks the defaults; re-adding only ntpype shows the command does not
        // depend on ddspid.
        data.remove("ntpype");
        data.remove("ddspid");
        intent = shadowOf(receive(service, data).contentIntent).getSavedIntent();
        assertEquals("Open_TV_From_Push", intent.getStringExtra("command"));
        assertEquals("", intent.getStringExtra("param_value"));

        data.putString("ntpype", "Open_Gallery");
        intent = shadowOf(receive(service, data).contentIntent).getSavedIntent();
        assertEquals("Open_Gallery", intent.getStringExtra("command"));
    }
}
