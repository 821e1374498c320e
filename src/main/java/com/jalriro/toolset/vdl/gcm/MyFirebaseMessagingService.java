/*
 * Handles Firebase Cloud Messaging for the app. When a new token arrives, it posts the token and
 * device identifiers taken from GlobalVars to the push server as a form-encoded POST, retrying
 * with exponential backoff. It then subscribes to the "news" topic and stores the result in
 * default SharedPreferences under SENT_TOKEN_TO_SERVER. Each incoming data message becomes a
 * system notification whose tap opens MainActivity with a command and parameter from the payload.
 * Registration also writes GlobalVars.dev_uid and GlobalVars.app_version as a side effect, so any
 * code reading those globals sees the values set here.
 */
package com.jalriro.toolset.vdl.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalriro.toolset.vdl.CommonUtilities;
import com.jalriro.toolset.vdl.GlobalVars;
import com.jalriro.toolset.vdl.MainActivity;
import com.jalriro.toolset.vdl.R;
import com.jalriro.toolset.vdl.models.end_point;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyGcmListenerService";
    /**
     * Preference key for whether the last token registration succeeded; onNewToken writes it as
     * true or false.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";


    /**
     * Caps the POST attempts. The sleeps between attempts double each time, so a starting delay of
     * 2500 ms gives waits of 2500, 5000, 10000 and 20000 ms before the fifth and last try.
     */
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    /**
     * Shared source of the random jitter added to the first backoff delay.
     */
    private static final Random random = new Random();


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("NEW_TOKEN", "token refreshed");
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Blocks this callback for five seconds before registering. Any exception from here
            // on, including an interrupted sleep, is caught below and recorded as not sent.
            Thread.sleep(5000);
            Log.d(TAG,  "Refreshed token received");
            // Only the outcome of the HTTP registration decides the stored flag. The topic
            // subscription after it can change the flag only by throwing, which stores false.
            boolean sent = sendRegistrationToServer(token);
            subscribeTopics(token);
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, sent).apply();
        } catch (Exception e) {
            e.printStackTrace();
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }
    }

    /**
     * Subscribes this device to the "news" topic.
     */
    private void subscribeTopics(String token) throws IOException {
        FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
        pubSub.subscribeToTopic("news");
    }



    /**
     * Returns true on the first HTTP 200. Returns false after MAX_ATTEMPTS IOExceptions or if a
     * backoff sleep is interrupted. Success and exhaustion each show a message through
     * CommonUtilities.displayMessage; the interrupted path shows none.
     */
    private boolean sendRegistrationToServer(String token) {


        Log.i(TAG, "registering device");
        Map<String, String> parameters = new HashMap<String, String>();

        // dev Id
        GlobalVars.dev_uid = getUuid();
        try {
            // If the package lookup fails, app_version keeps whatever value it held before and is
            // sent as such.
            GlobalVars.app_version = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        parameters.put("regId", token);
        parameters.put("devuid", GlobalVars.dev_uid);
        parameters.put("appName", this.getPackageName());
        parameters.put("vers", GlobalVars.app_version);
        // These GlobalVars values may be null; post encodes a null value as an empty string.
        parameters.put("ph", GlobalVars.currentPhoneNumber);
        parameters.put("imei", GlobalVars.device_ime);
        parameters.put("imsi", GlobalVars.device_imsi);
        parameters.put("netmac", GlobalVars.device_netmac);
        parameters.put("isnewgcm","1");




        // Register the token on our server.
        // As the server might be down, we will retry it a couple
        // times.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // The first delay is 2000 ms plus 0 to 999 ms of random jitter, and it doubles after each
        // failed attempt.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d(TAG, "Attempt #" + i + " to register");
            try {
                post(end_point.end_p_push_server + "/gcmhandler/reg/andr", parameters);
                String message = getString(R.string.server_registered);
                CommonUtilities.displayMessage(this, message);
                return true;
            } catch (IOException e) {
                // Retries on any error.
                Log.e(TAG, "Failed to register on attempt " + i, e);
                // No sleep after the final failure; control falls through to the error message
                // below.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag so code further up the call stack can still see
                    // the interruption.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
        // The error string resource is formatted with MAX_ATTEMPTS as its argument.
        String message = getString(R.string.server_register_error,
                MAX_ATTEMPTS);
        CommonUtilities.displayMessage(this, message);
        return false;
    }

    /**
     * Returns normally only for HTTP 200; any other status or I/O error comes out as an
     * IOException. A malformed endpoint becomes an IllegalArgumentException, which the retry loop
     * does not catch.
     */
    private static void post(String endpoint, Map<String, String> params)
            throws IOException {

        URL url;
        try {

            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            // Values are URL-encoded as UTF-8, with null mapped to an empty string, while keys are
            // appended unchanged. For example, regId = "a b" becomes "regId=a+b". Pairs follow
            // HashMap iteration order, not insertion order.
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            // Adds '&' only between pairs, so the body never ends with a separator.
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v(TAG, "Posting to " + url);
        // After URL encoding the body is plain ASCII, so its byte count equals its character count
        // whatever the default charset.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming needs the exact byte count before the output stream opens,
            // and it must match the bytes written below.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // Runs whether the request succeeded or the status check threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns the device's ANDROID_ID from Settings.Secure, which registration sends as devuid.
     */
    public String getUuid() {
        String mobile_udid = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return mobile_udid;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        message.getFrom();
        // The "message" value goes through as-is and may be null. ddspid and ntpype fall back to
        // empty strings, so the equalsIgnoreCase calls in generateNotification never run on null.
        Map<String, String> data = message.getData();
        String pushMessage = data.get("message");

        String ddspid = "";
        if (data.get("ddspid")!=null) {
            ddspid = data.get("ddspid");
        }

        String ntpype = "";
        if (data.get("ntpype")!=null) {
            ntpype = data.get("ntpype");
        }


        generateNotification(pushMessage, ddspid,ntpype);

    }

    /**
     * Builds and posts one notification for a pushed message. Tapping it opens MainActivity with
     * the command and parameter extras.
     */
    private void generateNotification(String pushMessage, String ddspid, String ntpype) {

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int icon = R.mipmap.ic_launcher;

        long when = System.currentTimeMillis();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // This Notification object only collects flag and default bits. The one actually posted
        // comes from the builder.
        Notification notification = new Notification(icon, pushMessage, when);

        String appName = getString(R.string.app_name);

        // The PendingIntent to launch our activity if the user selects
        // this notification
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // An empty ntpype falls back to the "Open_TV_From_Push" command.
        notificationIntent.putExtra("command", ntpype.equalsIgnoreCase("") ? "Open_TV_From_Push" : ntpype);

        notificationIntent.putExtra("param_value",ddspid );

        // The two flags are distinct bits, so adding them gives the same value as a bitwise OR.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP +
                Intent.FLAG_ACTIVITY_SINGLE_TOP );

        PendingIntent contentIntent;
        // ddspid becomes the request code, so "42" gives 42 and notifications for different ids
        // keep their own extras. All notifications without a ddspid share code 0, and
        // FLAG_UPDATE_CURRENT makes the newest extras replace the earlier ones.
        if(!ddspid.equalsIgnoreCase("")){
            contentIntent = PendingIntent.getActivity(this,Integer.valueOf(ddspid), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(this,0 , notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        Notification.Builder builder = new Notification.Builder(this);
        // The later setAutoCancel(true) overrides this, so the notification is dismissed when
        // tapped.
        builder.setAutoCancel(false);
        //Add Tickerline in status bar
        builder.setTicker("New notification from " + getString(R.string.app_name)
                + ".");
        builder.setContentTitle(appName);
        builder.setContentText(pushMessage);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setSound(sound);
        //set auto cancel
        builder.setAutoCancel(true);
        //Set PendingIntent into Notification
        builder.setContentIntent(contentIntent);
        //set false to ongoing nature of the notification
        builder.setOngoing(false);
        //set number of notification
        builder.setNumber(100);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        //set sound as default
        notification.defaults |= Notification.DEFAULT_SOUND;
        //set vibration as default
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // Only the sound and vibrate default bits reach the built notification. The
        // FLAG_AUTO_CANCEL set on the helper object is not copied.
        builder.setDefaults(notification.defaults);
        // IDs fall between 10 and 19999. Each notification usually stays separate, but two
        // messages that draw the same number replace one another.
        int uniqueID = 10 + (new Random()).nextInt(19990);

        Log.v("notification unique id", String.valueOf(uniqueID));
        //finally show the constructed notification
        mNotificationManager.notify(uniqueID, builder.build());

    }


}
