/*
 * Tests helper_functions' preference setters and getters, Live_User's reading of JSON, and the
 * string formatting helpers, all against the Robolectric application context.
 */
package com.jalriro.toolset.vdl.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jalriro.toolset.vdl.models.Live_User;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelperFunctionsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferenceRules() throws Exception {
        helper_functions.set_my_country_calling_code(context, "44");
        // A calling code without a plus gains one, while "+1" is kept as is.
        assertEquals("+44", helper_functions.get_my_country_calling_code(context));
        helper_functions.set_my_country_calling_code(context, "+1");
        assertEquals("+1", helper_functions.get_my_country_calling_code(context));

        helper_functions.set_my_country_iso_code(context, "gb");
        // ISO codes come back upper-cased.
        assertEquals("GB", helper_functions.get_my_country_iso_code(context));

        helper_functions.set_my_nickname(context, "Alice");
        assertEquals("Alice", helper_functions.get_my_room_name(context));
        helper_functions.set_my_nickname(context, "Bob");
        // The room name is taken from the first nickname, and a later nickname does not replace
        // it.
        assertEquals("Alice", helper_functions.get_my_room_name(context));

        // With no stored picture the result is an empty array, not null.
        assertArrayEquals(new byte[0], helper_functions.get_my_profile_pic_array_byte(context));
        // The text stored under my_profile_pic is turned into the bytes the next assertion lists.
        context.getSharedPreferences(context.getPackageName(), 0).edit().putString("my_profile_pic", "AQID").apply();
        assertArrayEquals(new byte[]{1, 2, 3}, helper_functions.get_my_profile_pic_array_byte(context));
    }

    @Test
    public void liveUserReadsItsFieldsFromJson() throws Exception {
        // Twenty-three fields, each read back by reflection, so each must be a public field named
        // exactly like its JSON key.
        String[] fields = {"autoCoding", "name", "nickname", "email", "phone", "country", "gender", "currentstatus",
                "devuid", "registerdip", "creationdate", "avatarimg", "language", "autotranlatoroption", "isApproved",
                "lastseen", "quickstatus", "address", "job", "fb_acc", "twt_acc", "wbst", "oth_mobl"};
        JSONObject json = new JSONObject();
        for (String field : fields) {
            json.put(field, field + "-value");
        }
        Live_User user = new Live_User(json, true);
        for (String field : fields) {
            assertEquals(field + "-value", Live_User.class.getField(field).get(user));
        }
        // The one-argument constructor reads autoCoding from "uuid" instead.
        assertEquals("u-7", new Live_User(new JSONObject().put("uuid", "u-7")).autoCoding);
    }

    @Test
    public void formattingHelpers() throws Exception {
        // 125000 milliseconds is 125 seconds, which is 2 minutes and 5 seconds, with the seconds
        // zero-padded.
        assertEquals("2:05", helper_functions.secToTime(125000));

        List<NameValuePair> pairs = Arrays.asList(new BasicNameValuePair("a b", "x&y"), new BasicNameValuePair("n", "é"));
        // Form encoding: a space becomes +, & becomes %26, é becomes its UTF-8 bytes %C3%A9, and
        // pairs are joined with &.
        assertEquals("a+b=x%26y&n=%C3%A9", helper_functions.getQuery(pairs));

        // Lines are joined with their line breaks dropped, not kept.
        assertEquals("line1line2", helper_functions.convertInputStreamToString(new ByteArrayInputStream("line1\nline2\n".getBytes())));
    }
}
