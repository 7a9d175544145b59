package com.lormetra;

import android.app.Activity;

import com.lormetra.controller.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part and no more. Starts the server stand-in and the app through its
 * launcher activity, lets the splash time pass, and prints what the screen that opens shows.
 * Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        LauncherActivity launcher = AppHost.launch();
        System.out.println("[start] " + launcher.getClass().getSimpleName() + ": " + AppHost.visibleTexts(launcher));
        AppHost.settle(LauncherActivity.LAUNCHER_DISPLAY_MILLIS);
        Activity next = AppHost.follow(launcher);
        System.out.println("[start] " + next.getClass().getSimpleName() + ": " + AppHost.visibleTexts(next));
    }
}
