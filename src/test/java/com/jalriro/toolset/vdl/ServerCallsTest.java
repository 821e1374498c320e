/*
 * Tests that call helper_functions and the push service against ServerStandIn, a local HTTP server
 * on a free port. Each then reads both what the app stored and what the server recorded in its
 * maps. Before each test the end_point addresses are pointed at that server. After each test the
 * server is stopped and Firebase instances are cleared, so every test starts with no FirebaseApp
 * left over. Results the app posts from other threads are waited for with await, which pumps the
 * main looper.
 */
package com.jalriro.toolset.vdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.jalriro.toolset.vdl.gcm.MyFirebaseMessagingService;
import com.jalriro.toolset.vdl.helpers.helper_functions;
import com.jalriro.toolset.vdl.models.Live_User;
import com.jalriro.toolset.vdl.models.end_point;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import standin.ServerStandIn;

/** The app's server calls, against the stand-in in stubs/server on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ServerStandIn server;

    private static void pointServersAt(String address) {
        // The comm server is reached under a path, while the profile and push servers use the bare
        // address.
        end_point.end_p_comm_server = address + "/smrt_dnldr_handler";
        end_point.end_p_profile_server = address;
        end_point.end_p_push_server = address;
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which is read back through port().
        server = new ServerStandIn(0);
        pointServersAt("http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clears FirebaseApp instances so the next test starts without the one this test made.
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper until done, for what the app does on other threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 passes of 10 ms each, about five seconds, idling the main looper every pass so
        // replies posted there are delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a timeout fails here instead of at a later assertion.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void manageMyUuidStoresTheUidAndCoinsThatTheServerMade() {
        helper_functions.manage_my_uuid(context);
        String uid = helper_functions.get_current_uid(context);
        // The uid stored on the device must be one the server created and gave the starting coins.
        assertTrue(server.coins.containsKey(uid));
        assertEquals(ServerStandIn.START_COINS, helper_functions.get_my_coins_balance(context));

        // A second call keeps the stored uid and registers nothing new, so the server still holds
        // one entry.
        helper_functions.manage_my_uuid(context);
        assertEquals(uid, helper_functions.get_current_uid(context));
        assertEquals(1, server.coins.size());
    }

    @Test
    public void regUserReturnsTheSameAutocodingForTheSameUser() {
        String first = helper_functions.reg_user(context, "id1", "token", "Al", "al@x.y", "pic", "fb", "app");
        assertFalse(first.isEmpty());
        // The same user id with a new token gives the same autocoding; another id gives a
        // different one.
        assertEquals(first, helper_functions.reg_user(context, "id1", "token2", "Al", "al@x.y", "pic", "fb", "app"));
        assertNotEquals(first, helper_functions.reg_user(context, "id2", "token", "Bo", "bo@x.y", "pic", "fb", "app"));
    }

    @Test
    public void profileAndPictureRoundTrip() throws Exception {
        helper_functions.set_current_uid(context, "u-9");
        helper_functions.set_my_profile_pic(context, "iVBO+w/=");
        // The upload completes on another thread, so the test waits until the server returns the
        // same picture text.
        await(() -> "iVBO+w/=".equals(helper_functions.get_user_profile_pic_from_server(context)));

        String reply = helper_functions.submit_profile_to_server(context, "Al Smith", "123", "al@x.y", "Main St", "+44",
                "male", "alfb", "altw", "al.example", "456");
        // The flag makes Live_User read each field under its own name; values land by argument
        // order, so the fifth argument "+44" becomes country and the last becomes oth_mobl.
        Live_User user = new Live_User(new JSONObject(reply), true);
        assertEquals("u-9", user.autoCoding);
        assertEquals("Al Smith", user.name);
        assertEquals("123", user.phone);
        assertEquals("+44", user.country);
        assertEquals("male", user.gender);
        assertEquals("456", user.oth_mobl);
    }

    @Test
    public void editANameAndRegLinkReachTheServer() {
        helper_functions.set_current_uid(context, "u-5");
        GlobalVars.dev_uid = "dev-5";
        assertTrue(helper_functions.edit_a_name(context, "r1", "old", "new name", "rename").contains("new name"));
        // The server keys renamed records as uid/record id.
        assertEquals("new name", server.recordNames.get("u-5/r1"));

        // The link's query string, including its & characters, must reach the server unchanged.
        assertTrue(helper_functions.reg_link(context, "https://video.example/v?a=1&b=2").contains("video.example"));
        assertEquals("https://video.example/v?a=1&b=2", server.links.get("u-5").get(0));
    }

    @Test
    public void gtRlnkFFlnkAnswersOnTheMainThreadWithThePagesVideo() throws Exception {
        // A local page whose og:video meta tag names the video link the helper is expected to
        // return.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/watch", exchange -> {
            byte[] html = "<html><head><meta property=\"og:video\" content=\"http://cdn.example/v.mp4\"></head></html>".getBytes();
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        page.start();
        // One-element arrays let the callback lambda write results that the test then reads.
        String[] answer = new String[1];
        boolean[] onMainThread = new boolean[1];
        helper_functions.gt_rlnk_f_flnk(context, "http://127.0.0.1:" + page.getAddress().getPort() + "/watch", response -> {
            answer[0] = response;
            // Records whether the callback ran on the main looper.
            onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
        });
        await(() -> answer[0] != null);
        page.stop(0);
        assertEquals("http://cdn.example/v.mp4", answer[0]);
        assertTrue(onMainThread[0]);
    }

    private String registerToken(String token) {
        // Fixes ANDROID_ID, which is expected back as the registration's devuid.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        // Firebase must be initialised before the messaging service is created.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, context.getPackageName() + ".firebaseinitprovider");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken(token);
        // The service reports its outcome as a DISPLAY_MESSAGE broadcast, and the text of the
        // first one is returned.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> CommonUtilities.DISPLAY_MESSAGE_ACTION.equals(intent.getAction())).findFirst().get();
        return shown.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
    }

    @Test
    public void onNewTokenRegistersTheDeviceWithThePushRegistry() {
        GlobalVars.currentPhoneNumber = "+44 20";
        // A null IMSI is expected to reach the server as an empty string.
        GlobalVars.device_imsi = null;
        assertEquals(context.getString(R.string.server_registered), registerToken("token-1"));
        assertEquals("android-1", server.registrations.get("token-1").get("devuid"));
        assertEquals("+44 20", server.registrations.get("token-1").get("ph"));
        assertEquals("", server.registrations.get("token-1").get("imsi"));
        // Success must also store SENT_TOKEN_TO_SERVER as true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MyFirebaseMessagingService.SENT_TOKEN_TO_SERVER, false));
    }

    @Test
    public void withNoServerListeningAHelperAnswersEmptyAndChangesNothing() throws Exception {
        int port;
        // Opens and at once closes a socket on a free port, leaving an address where nothing
        // listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        pointServersAt("http://127.0.0.1:" + port);
        assertEquals("", helper_functions.submit_profile_to_server(context, "n", "p", "e", "a", "c", "g", "f", "t", "w", "o"));
        helper_functions.manage_my_uuid(context);
        // With no server, the uid stays empty and the coins stay at 0.
        assertEquals("", helper_functions.get_current_uid(context));
        assertEquals(0, helper_functions.get_my_coins_balance(context));

        // The failure message is expected to be server_register_error formatted with 5.
        assertEquals(context.getString(R.string.server_register_error, 5), registerToken("token-2"));
        // The default here is true, so the assertion passes only if false was written explicitly.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MyFirebaseMessagingService.SENT_TOKEN_TO_SERVER, true));
    }
}
