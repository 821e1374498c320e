/*
 * Keeps the user's settings and profile fields in one private SharedPreferences file named after
 * the app package, and sends form-encoded POST requests that carry those values to remote
 * endpoints. Every getter and setter opens that same file, so a value written by a setter is what
 * the matching getter returns, and `apply()` makes the write visible in memory at once. Most
 * network methods follow one path: build a NameValuePair list, encode it with getQuery, write it
 * as the UTF-8 body, read the whole reply with convertInputStreamToString, and catch any exception
 * so the caller gets "" or nothing. Most requests read the stored uid through get_current_uid, so
 * manage_my_uuid or reg_user has to store a uid first for those requests to carry a real user id.
 * Those requests block the calling thread, while gt_rlnk_f_flnk instead hands a JSON body to
 * ApiRequest.callApi with a callback.
 */
package com.jalriro.toolset.vdl.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.jalriro.toolset.vdl.ApiClasses.ApiRequest;
import com.jalriro.toolset.vdl.GlobalVars;
import com.jalriro.toolset.vdl.interfaces.Callback;
import com.jalriro.toolset.vdl.models.end_point;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper class with no fields of its own; all state it touches lives in
 * SharedPreferences or in GlobalVars.
 */
public class helper_functions {
    /**
     * Reads the stream line by line with the platform default charset and joins the lines with no
     * separator, so line breaks are lost: "a\nb\n" becomes "ab". An empty stream gives "". Read
     * errors propagate to the caller, and the stream is closed in the finally block either way.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String result = "";
        try {
            while (true) {
                String readLine = bufferedReader.readLine();
                // `readLine` returns null only at end of stream, so this is the only exit from the
                // loop.
                if (readLine == null) {
                    break;
                }
                result = result + readLine;
            }
        } finally {
            // Closing the stream passed in, not the reader wrapped around it, still releases the
            // underlying connection stream when reading fails partway.
            inputStream.close();
        }
        return result;
    }

    /**
     * Treats its argument as milliseconds and formats it as minutes:seconds with the seconds
     * zero-padded; minutes are not capped at 59. Example: 125000 ms gives toMinutes 2 and
     * toSeconds 125, and 125 - 120 = 5, so the result is "2:05"; 3725000 ms gives "62:05".
     */
    public static String secToTime(int millis) {
        return String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Returns the language code of the default locale at call time, for example "en", with no
     * country part.
     */
    public static String getlocallanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns "" when the room uid key has never been written; this class only reads that key.
     */
    public static String get_current_room_uid(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("user_room_credted_uid", "");
    }

    /**
     * Defaults to false until setCheckSharemyLocation stores a value.
     */
    public static boolean checkSharemyLocation(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("chksharemylocation", false);
    }

    public static void setCheckSharemyLocation(Context context, boolean share) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putBoolean("chksharemylocation", share);
        edit.apply();
    }

    /**
     * Defaults to false; setAcceptedUserAgreement is the only writer here, and it only ever stores
     * true, so nothing in this class clears the flag again.
     */
    public static boolean checkAcceptedUserAgreement(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("did_i_agreed", false);
    }

    public static void setAcceptedUserAgreement(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putBoolean("did_i_agreed", true);
        edit.apply();
    }

    public static String get_my_country_calling_code(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("currentCountryISO_ccode", "");
    }

    /**
     * Stores the calling code with a leading plus: "44" becomes "+44", "+44" is left unchanged,
     * and "" becomes "+". A null argument throws at `startsWith`.
     */
    public static void set_my_country_calling_code(Context context, String callingCode) {
        if (!callingCode.startsWith("+")) {
            callingCode = "+" + callingCode;
        }
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("currentCountryISO_ccode", callingCode);
        edit.apply();
    }

    public static String get_my_country_iso_code(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("currentCountryISOcode", "");
    }

    /**
     * Stores the ISO code upper-cased with the default locale, so "us" is saved as "US". A null
     * argument throws before anything is written.
     */
    public static void set_my_country_iso_code(Context context, String isoCode) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("currentCountryISOcode", isoCode.toUpperCase());
        edit.apply();
    }

    /**
     * This uid is the user id that most network methods below send; reg_user and manage_my_uuid
     * write it.
     */
    public static void set_current_uid(Context context, String uid) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("user_credted_uid", uid);
        edit.apply();
    }

    /**
     * Returns "" when no uid is stored; manage_my_uuid and submit_user_profile_pic_to_server use
     * that empty value to decide whether to act.
     */
    public static String get_current_uid(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("user_credted_uid", "");
    }

    /**
     * Defaults to 0; manage_my_uuid updates it from the third field of its server reply.
     */
    public static int get_my_coins_balance(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("my_coins_balance", 0);
    }

    public static void set_my_coins_balance(Context context, int balance) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putInt("my_coins_balance", balance);
        edit.apply();
    }

    public static void set_my_room_name(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("my_enterd_room_name", value);
        edit.apply();
    }

    /**
     * When no room name is stored, falls back to the nickname and saves it. Later calls then
     * return the saved copy even if the nickname changes. If the nickname is also "", "" is saved
     * and the fallback runs again on the next call.
     */
    public static String get_my_room_name(Context context) {
        String string = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("my_enterd_room_name", "");
        if (string.equalsIgnoreCase("")) {
            string = get_my_nickname(context);
            set_my_room_name(context, string);
        }
        return string;
    }

    public static void set_my_phone(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("my_enterd_phone", value);
        edit.apply();
    }

    public static String get_my_phone(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("my_enterd_phone", "");
    }

    public static void set_my_nickname(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("my_enterd_nickname", value);
        edit.apply();
    }

    public static String get_my_nickname(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("my_enterd_nickname", "");
    }

    /**
     * The first-time flag is kept as the string "1", not as a boolean; nothing in this class
     * resets it to "0".
     */
    public static void set_nearb_is_first_time(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("is_first_near_by_loading", "1");
        edit.apply();
    }

    /**
     * Returns "0" until set_nearb_is_first_time has run once, then returns "1".
     */
    public static String get_nearb_is_first_time(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("is_first_near_by_loading", "0");
    }

    /**
     * Same string-flag scheme as the nearby flag, under its own key.
     */
    public static void set_contacts_access_is_first_time(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("is_first_contacts_access_by_loading", "1");
        edit.apply();
    }

    /**
     * Returns "0" until set_contacts_access_is_first_time has stored "1".
     */
    public static String get_contacts_access_is_first_time(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("is_first_contacts_access_by_loading", "0");
    }

    public static void set_my_email(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("my_enterd_email", value);
        edit.apply();
    }

    public static String get_my_email(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("my_enterd_email", "");
    }

    public static void set_my_dob(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("my_enterd_dob", value);
        edit.apply();
    }

    public static String get_my_dob(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("my_enterd_dob", "");
    }

    public static void set_my_gender(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("my_enterd_gender", value);
        edit.apply();
    }

    public static String get_my_gender(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("my_enterd_gender", "");
    }

    public static void set_my_address(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("my_enterd_address", value);
        edit.apply();
    }

    public static String get_my_address(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("my_enterd_address", "");
    }

    public static void set_my_fb(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("my_enterd_fb", value);
        edit.apply();
    }

    public static String get_my_fb(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("my_enterd_fb", "");
    }

    /**
     * The flag is a boxed Boolean, but `putBoolean` takes a primitive, so a null argument throws
     * when it is unboxed.
     */
    public static void set_if_i_allowed_after_call_process(Context context, Boolean allowed) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putBoolean("if_i_allowed_after_call_process", allowed);
        edit.apply();
    }

    /**
     * Returns a boxed Boolean that defaults to false when the key is absent.
     */
    public static Boolean get_if_i_allowed_after_call_process(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("if_i_allowed_after_call_process", false);
    }

    public static void set_my_twitter(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("my_enterd_twitter", value);
        edit.apply();
    }

    public static String get_my_twitter(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("my_enterd_twitter", "");
    }

    public static String get_my_google(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("my_enterd_google", "");
    }

    public static void set_my_google(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("my_enterd_google", value);
        edit.apply();
    }

    public static String get_my_acc_type(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("my_enterd_acc_type", "");
    }

    public static void set_my_acc_type(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("my_enterd_acc_type", value);
        edit.apply();
    }

    public static void set_my_website(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("my_enterd_website", value);
        edit.apply();
    }

    public static String get_my_website(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("my_enterd_website", "");
    }

    public static void set_my_other_mobile(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("my_enterd_other_mobile", value);
        edit.apply();
    }

    public static String get_my_other_mobile(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("my_enterd_other_mobile", "");
    }

    public static void set_my_profile_pic_url(Context context, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("my_profile_pic_url", value);
        edit.apply();
    }

    public static String get_my_profile_pic_url(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("my_profile_pic_url", "");
    }

    /**
     * Saves the base64 picture locally first, then uploads it on a new thread. The local copy
     * stays even if the upload fails or is skipped.
     */
    public static void set_my_profile_pic(final Context context, final String picBase64) {
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        edit.putString("my_profile_pic", picBase64);
        edit.apply();
        // The upload does blocking HTTP, which Android does not allow on the main thread, so it
        // runs on a separate thread. The caller is not told the result; failures are only printed.
        new Thread(() -> {
            try {
                submit_user_profile_pic_to_server(context, picBase64);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    public static String get_my_profile_pic_64(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("my_profile_pic", "");
    }

    /**
     * Returns a zero-length array rather than null when no picture is stored, so callers can check
     * the length. Otherwise it decodes with Base64.DEFAULT, which throws IllegalArgumentException
     * on malformed input.
     */
    public static byte[] get_my_profile_pic_array_byte(Context context) {
        String picBase64 = get_my_profile_pic_64(context);
        byte[] empty = new byte[0];
        return picBase64.equalsIgnoreCase("") ? empty : Base64.decode(picBase64, Base64.DEFAULT);
    }

    /**
     * Builds an application/x-www-form-urlencoded body: name=value pairs joined by "&", each part
     * URL-encoded as UTF-8, with spaces turned into "+". Example: ("a","x y") and ("b","1&2") give
     * "a=x+y&b=1%262". An empty list gives "". A null name or value makes `encode` throw, and the
     * callers' catch blocks turn that into a failed request.
     */
    public static String getQuery(List<NameValuePair> list) throws UnsupportedEncodingException {
        // The flag keeps a "&" from being written before the first pair.
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for (NameValuePair nameValuePair : list) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(nameValuePair.getName(), "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(nameValuePair.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Posts the stored uid with device and app fields and returns the raw reply body. It returns
     * "" on an empty reply or any exception. Unlike the upload method it does not check for an
     * empty uid first, and it does not store what it gets back.
     */
    public static String get_user_profile_pic_from_server(Context context) {
        String result = "";
        String uid = get_current_uid(context);
        try {
            String urlParameters;
            URL url = new URL(end_point.end_p_profile_server + "/cb_handler/users/gt_exsstt_u_prof_pic_bsxtfour");
            // `openConnection` on an http or https URL yields an HttpURLConnection, which is why
            // the cast holds; nothing is sent until the output stream is opened.
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            // Output must be enabled before `getOutputStream`, or writing the form body fails.
            httpURLConnection.setDoOutput(true);

            // 15 is only the initial capacity; the list grows to fit as many pairs as are added.
            List<NameValuePair> urlParametersNameValue = new ArrayList(15);
            urlParametersNameValue.add(new BasicNameValuePair("usrid", uid));
            urlParametersNameValue.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            urlParametersNameValue.add(new BasicNameValuePair("machname", GlobalVars.device_name));
            urlParametersNameValue.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            urlParametersNameValue.add(new BasicNameValuePair("AppName", context.getPackageName()));
            urlParametersNameValue.add(new BasicNameValuePair("platform", "Android"));
            urlParametersNameValue.add(new BasicNameValuePair("endp", end_point.end_p_autocoding));
            urlParameters = getQuery(urlParametersNameValue);
            // The body has to be written and closed before `getInputStream`, which completes the
            // request. For an HTTP error status `getInputStream` throws IOException, so error
            // replies also end in the catch block and produce "".
            OutputStream os = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(urlParameters);
            writer.flush();
            writer.close();
            os.close(); //don't forget to close the OutputStream


            BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            String response = convertInputStreamToString(bufferedInputStream);
            // The null check is redundant after convertInputStreamToString, but the empty check
            // keeps `result` at "" for an empty body.
            if (response != null && !response.equalsIgnoreCase("")) {
                result = response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Does nothing when no uid is stored, so an upload before registration is silently dropped.
     * The reply is only logged at error level under the tag "picuploaded" and nothing is returned,
     * so callers cannot see whether the upload worked.
     */
    public static void submit_user_profile_pic_to_server(Context context, String picBase64) {
        String uid = get_current_uid(context);
        if (!uid.equalsIgnoreCase("")) {
            try {
                String urlParameters;
                URL url = new URL(end_point.end_p_profile_server + "/cb_handler/users/p_u_prof_pic_db");

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);

                List<NameValuePair> urlParametersNameValue = new ArrayList(15);
                urlParametersNameValue.add(new BasicNameValuePair("usrid", uid));
                urlParametersNameValue.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                urlParametersNameValue.add(new BasicNameValuePair("machname", GlobalVars.device_name));
                urlParametersNameValue.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                urlParametersNameValue.add(new BasicNameValuePair("AppName", context.getPackageName()));
                urlParametersNameValue.add(new BasicNameValuePair("platform", "Android"));
                // The whole base64 picture goes in one form field. URL encoding turns its "+", "/"
                // and "=" characters into three-character escapes, so the body is larger than the
                // base64 string.
                urlParametersNameValue.add(new BasicNameValuePair("b64", picBase64));
                urlParameters = getQuery(urlParametersNameValue);

                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(urlParameters);
                writer.flush();
                writer.close();
                os.close(); //don't forget to close the OutputStream


                BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                String response = convertInputStreamToString(bufferedInputStream);
                if (response != null && !response.equalsIgnoreCase("")) {
                    // An empty reply is not logged at all; only a non-empty one reaches this log
                    // call.
                    Log.e("picuploaded", " " + response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the given profile fields with the stored uid under "usuid", plus device and app
     * fields. It returns the reply body, or "" on an empty reply or any failure. It does not save
     * the fields locally, so callers must also use the setters above if they want local copies.
     */
    public static String submit_profile_to_server(Context context, String fullName, String phone, String email, String address, String countryCode, String gender, String facebook, String twitter, String website, String otherMobile) {
        String result = "";
        try {
            URL url = new URL(end_point.end_p_comm_server + "/users/profileinfo");
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);

            List<NameValuePair> urlParametersNameValue = new ArrayList(20);
            urlParametersNameValue.add(new BasicNameValuePair("usuid", get_current_uid(context)));
            urlParametersNameValue.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            urlParametersNameValue.add(new BasicNameValuePair("machname", GlobalVars.device_name));
            urlParametersNameValue.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            urlParametersNameValue.add(new BasicNameValuePair("AppName", context.getPackageName()));
            urlParametersNameValue.add(new BasicNameValuePair("platform", "Android"));
            // These two fields are always sent with the fixed values "" and "0", whatever the
            // caller passes.
            urlParametersNameValue.add(new BasicNameValuePair("uid", ""));
            urlParametersNameValue.add(new BasicNameValuePair("fadd", "0"));
            urlParametersNameValue.add(new BasicNameValuePair("fullname", fullName));
            urlParametersNameValue.add(new BasicNameValuePair("pnbr", phone));
            urlParametersNameValue.add(new BasicNameValuePair("email", email));
            urlParametersNameValue.add(new BasicNameValuePair("adr", address));
            urlParametersNameValue.add(new BasicNameValuePair("sel_cc", countryCode));
            urlParametersNameValue.add(new BasicNameValuePair("gndr", gender));
            urlParametersNameValue.add(new BasicNameValuePair("fb_acc", facebook));
            urlParametersNameValue.add(new BasicNameValuePair("twt_acc", twitter));
            urlParametersNameValue.add(new BasicNameValuePair("wbst", website));
            urlParametersNameValue.add(new BasicNameValuePair("oth_mobl", otherMobile));
            String query = getQuery(urlParametersNameValue);

            OutputStream os = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close(); //don't forget to close the OutputStream

            BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            String response = convertInputStreamToString(bufferedInputStream);
            if (response != null && !response.equalsIgnoreCase("")) {
                result = response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Acts only when no uid is stored. Once a uid exists, the call returns at once without any
     * request, so the server is asked for an id at most until one has been saved.
     */
    public static void manage_my_uuid(Context context) {
        String current_uid = get_current_uid(context);
        if (current_uid.equalsIgnoreCase("")) {
            try {
                URL url = new URL(end_point.end_p_comm_server + "/users/p_u_db");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);

                List<NameValuePair> urlParametersNameValue = new ArrayList(15);
                // Inside the guard current_uid is always "", so this field is always sent empty.
                urlParametersNameValue.add(new BasicNameValuePair("dvuniqueuserid", current_uid));
                urlParametersNameValue.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                urlParametersNameValue.add(new BasicNameValuePair("AppName", context.getPackageName()));
                urlParametersNameValue.add(new BasicNameValuePair("platform", "Android"));
                urlParametersNameValue.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                urlParametersNameValue.add(new BasicNameValuePair("machname", GlobalVars.device_name));
                String query = getQuery(urlParametersNameValue);

                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close(); //don't forget to close the OutputStream

                BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                String response = convertInputStreamToString(bufferedInputStream);
                if (response != null && !response.equalsIgnoreCase("")) {
                    // response fields are separated by '~': uid first, coin balance third
                    String[] split = response.split("~", -1);
                    // Example: reply "abc~x~120" stores uid "abc" and balance 120. A reply with
                    // fewer than three fields throws when index 2 is read, before anything is
                    // stored.
                    String newUid = split[0];
                    String coins = split[2];

                    // The uid is saved before the balance is parsed, so a non-numeric third field
                    // (for example "abc~x~") still keeps uid "abc". `parseInt` then throws, and
                    // the balance stays unchanged.
                    set_current_uid(context, newUid);
                    set_my_coins_balance(context, Integer.parseInt(coins));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a record id with its old and new value and an action code, plus the usual user and
     * device fields. It returns the reply body unchanged, or "" on an empty reply or failure;
     * nothing is stored locally.
     */
    public static String edit_a_name(Context context, String recId, String oldValue, String newValue, String action) {
        String result = "";
        try {
            URL url = new URL(end_point.end_p_comm_server + "/racorco/ed_a_rec");
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);

            List<NameValuePair> urlParametersNameValue = new ArrayList(20);
            String uid = get_current_uid(context);
            urlParametersNameValue.add(new BasicNameValuePair("usrid", uid));
            urlParametersNameValue.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            urlParametersNameValue.add(new BasicNameValuePair("machname", GlobalVars.device_name));
            urlParametersNameValue.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            urlParametersNameValue.add(new BasicNameValuePair("AppName", context.getPackageName()));
            urlParametersNameValue.add(new BasicNameValuePair("platform", "Android"));
            urlParametersNameValue.add(new BasicNameValuePair("endp", end_point.end_p_autocoding));
            urlParametersNameValue.add(new BasicNameValuePair("rec_id", recId));
            urlParametersNameValue.add(new BasicNameValuePair("o_val", oldValue));
            urlParametersNameValue.add(new BasicNameValuePair("n_val", newValue));
            urlParametersNameValue.add(new BasicNameValuePair("act", action));
            String query = getQuery(urlParametersNameValue);

            OutputStream os = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close(); //don't forget to close the OutputStream

            BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            String response = convertInputStreamToString(bufferedInputStream);
            if (response != null && !response.equalsIgnoreCase("")) {
                result = response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Registers a user with the given id and token and returns the "autocoding" value from the
     * reply, or "" when the request fails, the reply is empty or not JSON, or the field is
     * missing. Exceptions are logged with their message only.
     */
    public static String reg_user(Context context, String id, String token, String name, String email, String p_url, String type, String ref_source) {
        String sysUid;
        String autocoding = "";
        try {
            URL url = new URL(end_point.end_p_comm_server + "/app_dealer/check_wps_cred");
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);

            List<NameValuePair> urlParametersNameValue = new ArrayList(15);
            // The id and email are saved before the request is sent, so they stay stored even when
            // registration fails. `apply()` updates the in-memory map at once, so the read on the
            // next lines returns this same id as sys_uid.
            set_current_uid(context, id);
            set_my_email(context, email);
            sysUid = get_current_uid(context);
            urlParametersNameValue.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            urlParametersNameValue.add(new BasicNameValuePair("sys_uid", sysUid));

            urlParametersNameValue.add(new BasicNameValuePair("id", id));
            urlParametersNameValue.add(new BasicNameValuePair("token", token));
            urlParametersNameValue.add(new BasicNameValuePair("name", name));
            urlParametersNameValue.add(new BasicNameValuePair("email", email));
            urlParametersNameValue.add(new BasicNameValuePair("p_url", p_url));
            urlParametersNameValue.add(new BasicNameValuePair("type", type));
            urlParametersNameValue.add(new BasicNameValuePair("ref_source", ref_source));

            String query = getQuery(urlParametersNameValue);

            OutputStream os = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close(); //don't forget to close the OutputStream

            BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            String response = convertInputStreamToString(bufferedInputStream);
            if (response != null && !response.equalsIgnoreCase("")) {
                Log.e("REGISTER USER", response);
                // A non-JSON reply throws JSONException, which the outer catch handles.
                // `optJSONObject` gives null when "u" is missing or is not an object, and
                // `optString` gives "" when "autocoding" is missing. Example:
                // {"u":{"autocoding":"X1"}} returns "X1".
                JSONObject user = new JSONObject(response).optJSONObject("u");
                if (user != null) {
                    autocoding = user.optString("autocoding");
                    Log.e("autocoding", " " + user.optString("autocoding"));
                }
            }
        } catch (Exception e) {
            Log.e("REGISTER EXCEPTION", "" + e.getMessage());
        }
        return autocoding;
    }

    /**
     * Posts a link with a device id, the stored uid and an app version, and returns the reply
     * body. It returns "" on an empty reply or failure, and failures are logged with their
     * message.
     */
    public static String reg_link(Context context, String link) {
        String result = "";
        try {
            String devUid = GlobalVars.dev_uid;
            String appVersion = GlobalVars.app_version;

            // fall back to the Android ID and the package version code when the globals are unset
            String deviceId = devUid == "" || devUid == null
                    ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : devUid;
            // `getPackageInfo` can throw NameNotFoundException; the outer catch handles it, and
            // the method then returns "" without sending anything.
            String version = appVersion == "" || appVersion == null
                    ? String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode)
                    : appVersion;

            URL url = new URL(end_point.end_p_comm_server + "/app_dealer/injkt_lnk");
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);

            List<NameValuePair> urlParametersNameValue = new ArrayList(15);
            String uid = get_current_uid(context);
            // The resolved deviceId and version are sent, not the GlobalVars values directly.
            urlParametersNameValue.add(new BasicNameValuePair("devuid", deviceId));
            urlParametersNameValue.add(new BasicNameValuePair("usuid", uid));

            urlParametersNameValue.add(new BasicNameValuePair("lnk", link));
            urlParametersNameValue.add(new BasicNameValuePair("platform", "Android"));
            urlParametersNameValue.add(new BasicNameValuePair("vers", version));
            urlParametersNameValue.add(new BasicNameValuePair("AppName", context.getPackageName()));
            String query = getQuery(urlParametersNameValue);

            OutputStream os = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close(); //don't forget to close the OutputStream

            BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            String response = convertInputStreamToString(bufferedInputStream);
            if (response != null && !response.equalsIgnoreCase("")) {
                Log.e("REGISTER LINK", response);

                // Any non-empty reply is returned as is; the method does not interpret it.
                result = response;
                if (response != null) {
                    Log.e("result", " " + response);

                    result = response;
                }
            }
        } catch (Exception e) {
            Log.e("REGISTER EXCEPTION", "" + e.getMessage());
        }
        return result;
    }

    /**
     * Builds a JSON body with the Android ID, the given link, the stored uid and the package
     * version code, then passes it to ApiRequest.callApi and hands the response to listener.
     * Unlike the other requests, it does not use the GlobalVars device or version values, and it
     * sends platform as lowercase "android".
     */
    public static void gt_rlnk_f_flnk(Context context, String f_link, final Callback listener) {
        String app_version;
        try {
            // If the package lookup fails, the version is sent as "" instead of stopping the
            // request.
            app_version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_version = "";
        }

        String devUid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONObject jsonObject = new JSONObject();
        // If a `put` throws, the error is only printed and the object is sent with whatever keys
        // were set before the failure.
        try {
            String current_uid = get_current_uid(context);
            jsonObject.put("devuid", devUid);
            jsonObject.put("flnk", f_link);
            jsonObject.put("usuid", current_uid);
            jsonObject.put("platform", "android");
            jsonObject.put("vers", app_version);
            jsonObject.put("appName", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null listener is allowed; the request is still made, and the response is simply
        // dropped.
        ApiRequest.callApi(context, end_point.end_p_comm_server + "/app_dealer/gt_rlnk_f_flnk", jsonObject, response -> {
            if (listener != null) {
                listener.onResponce(response);
            }
        });
    }
}
