package com.talrilix.frontflashcamera;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

public class AppUtils {
    //hide the navigation bar on the root view so the screen is filled
    public static void setupView(Context context, View root) {
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    //play the system click sound
    public static void onUserAction(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
}
