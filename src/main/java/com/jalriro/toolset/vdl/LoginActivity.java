/*
 * Screen that sign-out opens; it adds nothing to AppCompatActivity's defaults.
 */
package com.jalriro.toolset.vdl;

import androidx.appcompat.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {
}
