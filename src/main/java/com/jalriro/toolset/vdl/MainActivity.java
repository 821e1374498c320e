/*
 * Main screen with a Download tab and a My Gallery tab. Selecting the gallery tab fills the one
 * RecyclerView from a new gallery scan, and any other tab hides it. A profile button opens
 * ProfileActivity. The static currentInstance is overwritten by every onCreate, so it points at
 * the most recently created instance.
 */
package com.jalriro.toolset.vdl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jalriro.toolset.vdl.adapters.Adapter_VideoFolder;
import com.jalriro.toolset.vdl.kt_code.gallery;

public class MainActivity extends AppCompatActivity {

    public static MainActivity currentInstance;
    TabLayout tabLayout;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Written on every create, so it names the latest instance, not necessarily the visible
        // one.
        currentInstance = this;

        tabLayout = findViewById(R.id.tabLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The first tab added is selected at once, before the listener below is attached, so no
        // callback runs for it and the list keeps the visibility its layout gives it.
        tabLayout.addTab(tabLayout.newTab().setText("Download"));
        tabLayout.addTab(tabLayout.newTab().setText("My Gallery"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 1 is My Gallery: the downloader's videos, read anew each time it is shown.
                if (tab.getPosition() == 1) {
                    // A new adapter over a new scan on every selection, so videos added since the
                    // last visit appear; reselecting the tab does nothing because onTabReselected
                    // is empty.
                    recyclerView.setAdapter(new Adapter_VideoFolder(new gallery().fn_video(MainActivity.this, MainActivity.this, false)));
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        findViewById(R.id.btnProfile).setOnClickListener(view ->
                startActivity(new Intent(MainActivity.this, ProfileActivity.class)));
    }
}
