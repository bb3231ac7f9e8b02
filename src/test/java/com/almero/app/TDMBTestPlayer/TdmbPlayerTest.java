package com.almero.app.TDMBTestPlayer;

import static org.junit.Assert.assertEquals;

import android.tdmb.TdmbPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import shadows.ShadowTdmbPlayer;

/** L1: the tuner API android.tdmb.TdmbPlayer. */
public class TdmbPlayerTest extends TdmbTestBase {

    /** The tuner stand-in, also noting what SetVideoWindow hands it. */
    @Implements(value = TdmbPlayer.class, isInAndroidSdk = false)
    public static class VideoWindowTuner extends ShadowTdmbPlayer {
        static int[] window;

        @Implementation
        protected void _SetVideoWindow(int x, int y, int dx, int dy, int rotation) {
            window = new int[] { x, y, dx, dy, rotation };
        }
    }

    @Test
    @Config(shadows = VideoWindowTuner.class)
    public void commandsReachTheTuner() {
        TdmbPlayer player = new TdmbPlayer(0);
        player.SetVideoWindow(80, 0, 640, 480, 1);
        assertEquals("[80, 0, 640, 480, 1]", Arrays.toString(VideoWindowTuner.window));
        player.release();
    }
}
