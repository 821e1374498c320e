/*
 * Robolectric tests of ProfileActivity, driven through its views. They cover showing and editing
 * the profile kept in the package-named preferences, signing out for each account type, the
 * settings and back buttons, and opening My Gallery in MainActivity. They also cover the header
 * bar shrinking on scroll and icon mirroring in a right-to-left locale. Each test seeds
 * preferences before start(), because the screen reads them as it is created. The gallery test
 * registers MediaStoreStandIn under the media store authority, so the app's video query runs as
 * real SQL against rows the test inserts.
 */
package com.jalriro.toolset.vdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.internal.FacebookInitProvider;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preferences file named after the package; the assertions below expect the activity to
     * read and write this file.
     */
    private final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

    private ProfileActivity start() {
        // setup() runs create, start and resume, so the views are filled before a test looks at
        // them.
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredProfileAndAccountType() {
        // Keys are spelled exactly as the activity uses them.
        prefs.edit().putString("my_enterd_nickname", "Alice").putString("my_enterd_email", "a@b.c")
                .putString("my_enterd_gender", "female").apply();
        ProfileActivity activity = start();
        assertEquals("Alice", text(activity, R.id.user_name));
        assertEquals("a@b.c", text(activity, R.id.email));
        assertEquals("female", text(activity, R.id.gender));
        // With no account type stored, the label is the plain "Logged in".
        assertEquals("Logged in", text(activity, R.id.loggedIn));

        String[][] types = {{"fb", "Logged in from facebook"}, {"gp", "Logged in from Google"}, {"tw", "Logged in from twitter"}};
        for (String[] type : types) {
            // A new activity is started for each type, because the label is read from preferences
            // only when the screen is created.
            prefs.edit().putString("my_enterd_acc_type", type[0]).apply();
            assertEquals(type[1], text(start(), R.id.loggedIn));
        }
    }

    @Test
    public void editClearAndDoneSaveTheFieldsAsTyped() {
        prefs.edit().putString("my_enterd_nickname", "Alice").putString("my_enterd_email", "a@b.c").apply();
        ProfileActivity activity = start();
        EditText name = activity.findViewById(R.id.user_name);
        EditText gender = activity.findViewById(R.id.gender);
        View clearEmail = activity.findViewById(R.id.clear_email_relative);
        // Fields start read-only; Edit enables them and shows the clear and Done controls.
        assertFalse(name.isEnabled());

        activity.findViewById(R.id.btnEdit).performClick();
        assertTrue(name.isEnabled());
        assertEquals(View.VISIBLE, clearEmail.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnDone).getVisibility());
        clearEmail.performClick();
        // The clear control empties the email field, and Done must save that empty value rather
        // than skip it.
        assertEquals("", text(activity, R.id.email));
        name.setText("Bob");
        gender.setText("male");

        activity.findViewById(R.id.btnDone).performClick();
        assertFalse(name.isEnabled());
        assertEquals(View.GONE, clearEmail.getVisibility());
        assertEquals("Bob", prefs.getString("my_enterd_nickname", null));
        // getString defaults to null here, so "" proves an empty string was actually written.
        assertEquals("", prefs.getString("my_enterd_email", null));
        assertEquals("male", prefs.getString("my_enterd_gender", null));
    }

    @Test
    public void signOutClearsTheLoginForEachAccountType() {
        // Sets up the Facebook SDK's init provider so the "fb" sign-out path runs against an
        // initialised SDK.
        Robolectric.setupContentProvider(FacebookInitProvider.class, context.getPackageName() + ".FacebookInitProvider");
        // An active Twitter session, which the "tw" sign-out is expected to clear; this is checked
        // after the loop.
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession());
        for (String type : new String[]{"fb", "gp", "tw"}) {
            // Re-seeded on every pass because each sign-out removes these keys.
            prefs.edit().putString("registered_log_in", "1").putString("user_credted_uid", "u1")
                    .putString("my_enterd_acc_type", type).apply();
            ProfileActivity activity = start();
            activity.findViewById(R.id.btnSignOut).performClick();
            // Runs any work the sign-out posted to the main looper before its results are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(prefs.contains("registered_log_in"));
            assertFalse(prefs.contains("user_credted_uid"));
            assertFalse(prefs.contains("my_enterd_acc_type"));
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());

        // With no account type stored, sign-out is expected to leave the login keys in place.
        prefs.edit().putString("registered_log_in", "1").putString("user_credted_uid", "u1").apply();
        start().findViewById(R.id.btnSignOut).performClick();
        assertTrue(prefs.contains("registered_log_in"));
        assertTrue(prefs.contains("user_credted_uid"));
    }

    @Test
    public void settingsAndBackButtons() {
        ProfileActivity activity = start();
        activity.findViewById(R.id.btnSetting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Settings opens on top without closing the profile; only Back closes it.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The device's media store: an SQLite table that runs the query it is given. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * In-memory database, because SQLiteDatabase.create(null) gives one with no file behind
         * it.
         */
        SQLiteDatabase db;
        /**
         * The cursor from the latest query, kept so a test can check that the app closed it.
         */
        Cursor lastQuery;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names match the media store's, so the app's projection, selection and sort
            // order work unchanged.
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT,"
                    + " _data TEXT, duration INTEGER, _display_name TEXT, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The app's arguments go straight to SQLite, so filtering and ordering happen exactly
            // as the app asks.
            lastQuery = db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
            return lastQuery;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The uri is ignored; every row goes into the one video table.
            db.insert("video", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            // Only query and insert act; these remaining overrides are required by ContentProvider
            // and return neutral values.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private void addVideo(MediaStoreStandIn store, String path, String name, int duration, long taken) {
        ContentValues values = new ContentValues();
        // Every row shares bucket 1, so only the path separates the downloader's videos from the
        // others.
        values.put("bucket_id", "1");
        values.put("bucket_display_name", "folder");
        values.put("_data", path);
        values.put("duration", duration);
        values.put("_display_name", name);
        values.put("datetaken", taken);
        store.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void myGalleryShowsTheDownloadedVideosNewestFirst() {
        // Registered under MediaStore.AUTHORITY, so content resolver queries on media URIs reach
        // this provider.
        MediaStoreStandIn store = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Durations are in milliseconds and datetaken orders the rows: new.mp4 (2000) is newer
        // than old.mp4 (1000), while other.mp4 lies outside the downloader folder.
        addVideo(store, "/sdcard/SmartSocialDownloader/old.mp4", "old.mp4", 65000, 1000);
        addVideo(store, "/sdcard/Camera/other.mp4", "other.mp4", 3000, 3000);
        addVideo(store, "/sdcard/SmartSocialDownloader/new.mp4", "new.mp4", 125000, 2000);
        // Built before the profile, so a MainActivity exists when My Gallery is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileActivity activity = start();

        activity.findViewById(R.id.MyGalleryContent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping My Gallery is expected to close the profile and select tab 1 in MainActivity.
        assertTrue(activity.isFinishing());
        assertEquals(1, main.tabLayout.getSelectedTabPosition());
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        // Newest first: new.mp4 at 125000 ms reads 2:05 and old.mp4 at 65000 ms reads 1:05;
        // other.mp4 is left out.
        String[][] expected = {{"new.mp4", "2:05"}, {"old.mp4", "1:05"}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
            assertEquals(expected[i][1], ((TextView) list.getChildAt(i).findViewById(R.id.tv_duration)).getText().toString());
        }
        // The app must close the cursor it got from the provider.
        assertTrue(store.lastQuery.isClosed());
    }

    /** Does the host's part of a frame: Robolectric has no surface, so it neither dispatches the
     * scroll nor draws the bar's animation; both are run here, the animation to its end. */
    private int barHeightAfterScrollTo(ProfileActivity activity, int y) throws Exception {
        View scrollView = activity.findViewById(R.id.scrollView);
        scrollView.scrollTo(0, y);
        // dispatchOnScrollChanged is not public, so it is reached by reflection to fire the scroll
        // listeners.
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(scrollView.getViewTreeObserver());
        View bar = activity.findViewById(R.id.bar);
        Animation animation = bar.getAnimation();
        animation.initialize(bar.getWidth(), bar.getHeight(), 0, 0);
        // Starting at 0 and sampling at the full duration ends the animation in a single call;
        // idling then runs anything it posted before the height is read.
        animation.setStartTime(0);
        animation.getTransformation(animation.getDuration(), new Transformation());
        shadowOf(Looper.getMainLooper()).idle();
        return bar.getHeight();
    }

    @Test
    public void theBarShrinksOnScrollAndGrowsBackAtTheTop() throws Exception {
        ProfileActivity activity = start();
        // A scroll of 151 pixels down is expected to leave the bar at 200; back at the top it
        // returns to 300.
        assertEquals(200, barHeightAfterScrollTo(activity, 151));
        assertEquals(300, barHeightAfterScrollTo(activity, 0));
    }

    @Test
    @Config(qualifiers = "ar")
    public void rightToLeftMirrorsTheIcons() {
        ProfileActivity activity = start();
        assertEquals(-1f, activity.findViewById(R.id.ic_back).getScaleX(), 0f);
        assertEquals(-1f, activity.findViewById(R.id.ic_arrow).getScaleX(), 0f);
    }
}
