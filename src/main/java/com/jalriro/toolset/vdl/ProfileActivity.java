/*
 * Shows the profile screen, filling the picture, nickname, email and gender from helper_functions
 * and letting the user edit those fields and save them back on Done. The login provider code
 * ("fb", "gp" or "tw") stored in the package-named SharedPreferences sets the "Logged in from"
 * label. The same code picks which SDK session signOut clears before it removes the stored login
 * keys. Google sign-out only happens if the static client was built by init_social_instances. A
 * scroll listener animates the top bar's height between 300 and 200 pixels through the inner
 * SlideAnimation.
 */
package com.jalriro.toolset.vdl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jalriro.toolset.vdl.helpers.helper_functions;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public class ProfileActivity extends AppCompatActivity {

    ImageView ic_arrow,profile_pic,ic_loggedIn,ic_back;
    EditText user_name,user_email,gender;
    TextView txt_loggedIn;
    RelativeLayout btnDone,btnEdit,btnSignOut,btnBack,clear_email,clear_name,clear_gender;
    RelativeLayout settings,MyGalleryContent,bar;
    ScrollView scrollView;
    /**
     * Static so the static signOut can reach it; it stays null until a ProfileActivity has run
     * init_social_instances, and while null signOut skips the Google sign-out.
     */
    public static GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Runs before any listener is attached, so the Twitter SDK and the Google client exist
        // before the sign-out button can be pressed.
        init_social_instances();

        // Window.setStatusBarColor exists only from API 21, hence the guard; older devices keep
        // the theme's status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.purple));
        }

        profile_pic = findViewById(R.id.profile_pic);
        user_name = findViewById(R.id.user_name);
        user_email = findViewById(R.id.email);
        MyGalleryContent = findViewById(R.id.MyGalleryContent);
        gender = findViewById(R.id.gender);
        btnEdit = findViewById(R.id.btnEdit);
        btnDone = findViewById(R.id.btnDone);
        btnSignOut = findViewById(R.id.btnSignOut);
        ic_loggedIn = findViewById(R.id.ic_loggedIn);
        txt_loggedIn = findViewById(R.id.loggedIn);
        clear_name = findViewById(R.id.clear_name_relative);
        clear_email = findViewById(R.id.clear_email_relative);
        clear_gender = findViewById(R.id.clear_gender_relative);
        ic_back   = findViewById(R.id.ic_back);
        ic_arrow = findViewById(R.id.ic_arrow);
        settings  = findViewById(R.id.btnSetting);
        bar = findViewById(R.id.bar);
        scrollView = findViewById(R.id.scrollView);

        String my_profile_pic_url = helper_functions.get_my_profile_pic_url(getApplicationContext());
        RequestOptions requestOptions = new RequestOptions();
        // If the picture fails to load, Glide shows profileavatar instead; centerCrop fills the
        // round view without distortion.
        requestOptions = requestOptions.error(R.drawable.profileavatar).centerCrop().priority(Priority.HIGH);
        Glide.with(this).asBitmap().load(my_profile_pic_url).apply(requestOptions).into(profile_pic);

        String username = helper_functions.get_my_nickname(getApplicationContext());
        // Names longer than 15 characters show only the first 15 plus "..", so a 20-character name
        // is displayed as 17 characters.
        if(username.length()>15)
            user_name.setText(username.substring(0,15)+"..");
        else
            user_name.setText(username);

        String email = helper_functions.get_my_email(getApplicationContext());
        user_email.setText(email);

        String mgender = helper_functions.get_my_gender(getApplicationContext());
        gender.setText(mgender);

        // In right-to-left layouts the back and arrow icons are mirrored and the Edit/Done buttons
        // get right-rounded backgrounds to match.
        if(this.getApplicationContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
            ic_back.setScaleX(-1f);
            btnEdit.setBackgroundResource(R.drawable.rounded_corners_right_shape_gradient_purple_17);
            btnDone.setBackgroundResource(R.drawable.rounded_corners_right_shape_green);
            ic_arrow.setScaleX(-1f);
        }

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        settings.setOnClickListener(view -> {

            Intent settings = new Intent(ProfileActivity.this,SettingsActivity.class);
            startActivity(settings);

        });

        // Color 0 is fully transparent, which hides the EditText's default background and
        // underline.
        user_name.setBackgroundColor(0);
        // Enters edit mode by enabling all three fields, swapping Edit for Done and showing the
        // clear buttons.
        btnEdit.setOnClickListener(view -> {

            user_name.setEnabled(true);
            user_email.setEnabled(true);
            gender.setEnabled(true);
            user_name.requestFocus();
            Editable etext = user_name.getText();
            // Placing the selection at the text length puts the caret after the last character.
            user_name.setSelection(etext.length());
            user_name.setBackgroundColor(0);
            btnEdit.setVisibility(View.GONE);
            btnDone.setVisibility(View.VISIBLE);

            clear_name.setVisibility(View.VISIBLE);
            clear_email.setVisibility(View.VISIBLE);
            clear_gender.setVisibility(View.VISIBLE);

        });

        // Leaves edit mode and writes the current text of all three fields through the
        // helper_functions setters, so a cleared field is saved as empty.
        btnDone.setOnClickListener(view -> {
            user_name.setEnabled(false);
            user_email.setEnabled(false);
            gender.setEnabled(false);
            user_name.setBackgroundColor(0);
            user_email.setBackgroundColor(0);
            gender.setBackgroundColor(0);
            btnEdit.setVisibility(View.VISIBLE);
            btnDone.setVisibility(View.GONE);

            clear_name.setVisibility(View.GONE);
            clear_email.setVisibility(View.GONE);
            clear_gender.setVisibility(View.GONE);

            helper_functions.set_my_nickname(getApplicationContext(),user_name.getText().toString());
            helper_functions.set_my_email(getApplicationContext(),user_email.getText().toString());
            helper_functions.set_my_gender(getApplicationContext(),gender.getText().toString());

        });

        clear_name.setOnClickListener(view -> {
            user_name.setText("");
        });

        clear_email.setOnClickListener(view -> {
            user_email.setText("");
        });

        clear_gender.setOnClickListener(view -> {
            gender.setText("");
        });


        // signOut runs first so the provider session and stored login keys are gone before
        // LoginActivity starts. finish keeps Back from returning to this screen.
        btnSignOut.setOnClickListener(view -> {

            signOut(ProfileActivity.this);
            Intent loginActivity = new Intent(ProfileActivity.this,LoginActivity.class);
            startActivity(loginActivity);
            finish();

        });


        MyGalleryContent.setOnClickListener(view -> {

            // Requires MainActivity.currentInstance to be set and its tab layout to have a tab at
            // index 1. Selecting it and then finishing reveals that tab underneath.
            MainActivity.currentInstance.tabLayout.getTabAt(1).select();
            finish();

        });

        // Called on every scroll change, and each call starts a new 200 ms height animation on the
        // bar.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                // Beyond 150 pixels of scroll the bar goes transparent and shrinks from 300 to
                // 200.
                if(scrollView.getScrollY() > 150){

                    bar.setBackgroundColor(0);

                    SlideAnimation animation = new SlideAnimation(bar, 300, 200);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setDuration(200);
                    bar.setAnimation(animation);
                    bar.startAnimation(animation);

                }

                // Within the top 150 pixels the bar gets its gradient back and grows from 200 to
                // 300.
                if(scrollView.getScrollY() >= 0 && scrollView.getScrollY() <= 150){

                    bar.setBackgroundResource(R.drawable.gradient_purple);

                    SlideAnimation animation = new SlideAnimation(bar, 200, 300);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setDuration(200);
                    bar.setAnimation(animation);
                    bar.startAnimation(animation);

                }

            }
        });


        // The same preferences file signOut reads. A provider code other than the three below
        // leaves the icon and label as the layout defines them.
        final SharedPreferences shared = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        if(shared.contains("my_enterd_acc_type")) {
            String entred_acc_type  = shared.getString("my_enterd_acc_type","");
         if(entred_acc_type.equals("fb")){

             ic_loggedIn.setImageResource(R.drawable.fcaebook);
             txt_loggedIn.setText("Logged in from facebook");


         }else if(entred_acc_type.equals("gp")){
             ic_loggedIn.setImageResource(R.drawable.google);
             txt_loggedIn.setText("Logged in from Google");

         }else if(entred_acc_type.equals("tw")){
             ic_loggedIn.setImageResource(R.drawable.twitter);
             txt_loggedIn.setText("Logged in from twitter");

         }
        }
    }

    /**
     * Initializes the Twitter SDK with the consumer key and secret from string resources and debug
     * logging. Then builds a Google sign-in client that also requests the email and stores it in
     * the static field.
     */
    private void init_social_instances() {

        TwitterConfig config = new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getResources().getString(R.string.twitter_consumer_key), getResources().getString(R.string.twitter_consumer_secret)))
                .debug(true)
                .build();
        Twitter.initialize(config);
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();
        ProfileActivity.mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

    }

    /**
     * Static so other screens can call it with their own Context. If no provider code is stored,
     * nothing is signed out and no keys are removed.
     */
    public static void signOut(Context ctx) {

        final SharedPreferences shared = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        if(shared.contains("my_enterd_acc_type")) {
            String entred_acc_type  = shared.getString("my_enterd_acc_type","");
            if(entred_acc_type.equals("fb")){
                LoginManager.getInstance().logOut();
            }else if(entred_acc_type.equals("gp")){

                // Requires ctx to be an Activity, because the completion listener below is bound
                // to it with a cast.
                if(  ProfileActivity.mGoogleSignInClient != null){
                    ProfileActivity.mGoogleSignInClient.signOut()
                            .addOnCompleteListener((Activity) ctx, new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                }
                            });
                }

            }else if(entred_acc_type.equals("tw")){
                TwitterCore.getInstance().getSessionManager().clearActiveSession();
            }
            // Removes the login flag, user id and provider code, each with its own asynchronous
            // apply, so a later visit finds no provider.
            shared.edit().remove("registered_log_in").apply();
            shared.edit().remove("user_credted_uid").apply();
            shared.edit().remove("my_enterd_acc_type").apply();
        }
    }

    /**
     * Inner Animation that resizes a view's height in a straight line from one value to another as
     * interpolated time goes from 0 to 1.
     */
    public class SlideAnimation extends Animation {

        View mView;
        int mToHeight;
        int mFromHeight;

        public SlideAnimation(View v, int fromHeight, int toHeight) {
            mView = v;
            mToHeight = toHeight;
            mFromHeight = fromHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The resize is skipped once the view already has the target height. Otherwise, going
            // from 300 to 200 at interpolated time 0.5 gives 300 + (−100 × 0.5) = 250.
            if (mView.getHeight() != mToHeight) {
                // Layout parameter heights are in pixels, and requestLayout makes the new height
                // take effect on the next layout pass.
                mView.getLayoutParams().height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
                mView.requestLayout();
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * Returning true tells the framework that this animation changes the view's bounds, not
         * just its drawing.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }


}
