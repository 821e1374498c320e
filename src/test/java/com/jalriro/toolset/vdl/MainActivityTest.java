/*
 * Checks that MainActivity, once created, started and resumed, records itself as currentInstance
 * and has exactly two tabs. It also checks that the profile button starts ProfileActivity.
 */
package com.jalriro.toolset.vdl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTwoTabsAndOpensTheProfile() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity, MainActivity.currentInstance);
        assertEquals(2, activity.tabLayout.getTabCount());

        activity.findViewById(R.id.btnProfile).performClick();
        // The shadow records started intents instead of launching them, so the target class can be
        // read from the component.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
    }
}
