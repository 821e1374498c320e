/*
 * Screen the profile's settings button opens; adds nothing to AppCompatActivity.
 */
package com.jalriro.toolset.vdl;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {
}
