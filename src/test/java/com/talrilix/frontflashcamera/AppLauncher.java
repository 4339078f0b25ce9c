package com.talrilix.frontflashcamera;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command: launches the app through its launcher intent and prints the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Activity screen = Device.launchCamera().get();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
    }
}
