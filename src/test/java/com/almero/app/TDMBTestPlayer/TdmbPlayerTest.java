/*
 * Tests the android.tdmb.TdmbPlayer tuner API on the tuner shadow, and Sky_ctrl_drv's battery call
 * on a local shadow. Commands go to a player, or chip and postEventFromNativeForCurrentChannelInfo
 * inject events as the native layer would. drain or waitFor then runs the main looper and the
 * player's own looper until the answers arrive. Assertions then read sent broadcasts from
 * shadowOf(app), shadow fields through Shadow.extract, wake locks through ShadowPowerManager or
 * the calls NotingTuner recorded. Each test that makes a player releases it at the end.
 */
package com.almero.app.TDMBTestPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.tdmb.TdmbPlayer;

import com.almero.test.Sky_ctrl_drv;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The tuner API android.tdmb.TdmbPlayer and the driver wrapper Sky_ctrl_drv. */
public class TdmbPlayerTest extends TdmbTestBase {
    /** The driver library, answering a battery field with the field's number plus 100. */
    @Implements(value = Sky_ctrl_drv.class, isInAndroidSdk = false)
    public static class BatteryDriver {
        @Implementation
        protected static int java_sky_ctrl_get_Battery(int field) {
            // Adding 100 shows which field reached the driver: field 3 gives 103.
            return field + 100;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Gathers the playstate extra of every METADATA_CHANGED broadcast sent so far, in send order;
     * -1 stands for an intent that lacks the extra.
     */
    private List<Integer> playStates() {
        List<Integer> states = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getAction().equals("android.tdmb.action.METADATA_CHANGED")) states.add(i.getIntExtra("playstate", -1));
        }
        return states;
    }

    @Test
    public void eventsReachListenersOnThePlayersOwnLooperThread() {
        TdmbPlayer player = new TdmbPlayer(0);
        Thread[] heard = new Thread[1];
        // The listener records the thread it runs on, which the assertions compare with the thread
        // of the player's event looper.
        player.SetOnInitDoneListener(result -> heard[0] = Thread.currentThread());
        player.Init();
        drain(player);
        // mEventHandler is private, so it is read by reflection. Its looper's thread must be the
        // one the listener ran on, and not the test thread.
        Handler handler = ReflectionHelpers.getField(player, "mEventHandler");
        assertEquals(handler.getLooper().getThread(), heard[0]);
        assertNotSame(Thread.currentThread(), heard[0]);
        player.release();
    }

    @Test
    public void playPauseAndStopTellThePlayStateOnChangesOnly() {
        TdmbPlayer player = new TdmbPlayer(app);
        player.SetOnPlayStartListener(result -> { });
        player.SetOnPauseListener(result -> { });
        player.SetOnStopListener(result -> { });
        player.Play();
        player.Play();
        player.Pause();
        player.Pause();
        // The final state 0 comes from the chip's TDMB_STOP event rather than from a Stop call.
        // drain lets that event reach the player before the broadcasts are read.
        chip(player, "TDMB_STOP", 0, 0, null);
        drain(player);
        // Five actions yield four broadcasts, since a repeat that leaves the state as it was sends
        // nothing.
        assertEquals(Arrays.asList(1, 2, 2, 0), playStates());
        player.release();
    }

    @Test
    public void stabilityToolHearsOnlyWhileItsServiceRuns() {
        new TdmbPlayer(app).release();
        // With no stability-tool service running, making and releasing a player sends no
        // CMDACTION_TDMB_RESULT.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> i.getAction().equals(TdmbPlayer.CMDACTION_TDMB_RESULT)));
        ActivityManager.RunningServiceInfo tool = new ActivityManager.RunningServiceInfo();
        tool.service = new ComponentName("com.almero.app.TDMBStabilityTool", "com.almero.app.TDMBStabilityTool.Service");
        // Reports a running service under the tool's component name, which is what the second
        // player is checked against.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(tool));
        new TdmbPlayer(app).release();
        // get(0) relies on the first player having sent no broadcast at all, so index 0 is the
        // second player's first broadcast.
        Intent started = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(TdmbPlayer.CMDACTION_TDMB_RESULT, started.getAction());
        // TDMB_CmdWhat carries the command code, and a missing extra reads as 0.
        assertEquals(TdmbPlayer.TDMB_ENTER_STARTTIME, started.getIntExtra("TDMB_CmdWhat", 0));
    }

    @Test
    public void headsetPlugAndUnplugSwitchTheAntennaPath() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        TdmbPlayer player = new TdmbPlayer(app);
        // Shadow.extract gives the tuner shadow behind this player, whose antennaPath field is
        // read by reflection.
        Object tuner = Shadow.extract(player);
        // After a scan the path is 1, the one the waitFor label calls internal.
        player.ChannelScan(181280);
        assertEquals(1, (int) ReflectionHelpers.getField(tuner, "antennaPath"));
        audio.setWiredHeadsetOn(true);
        // The player notices the headset change on another thread, so waitFor polls for up to 5 s
        // rather than asserting at once.
        waitFor("earjack", () -> (int) ReflectionHelpers.getField(tuner, "antennaPath") == 0);
        audio.setWiredHeadsetOn(false);
        waitFor("internal", () -> (int) ReflectionHelpers.getField(tuner, "antennaPath") == 1);
        player.release();
    }

    @Test
    public void wakeModeHoldsTheLockWhileCommandsRun() {
        TdmbPlayer player = new TdmbPlayer(app);
        player.SetWakeMode(app, PowerManager.PARTIAL_WAKE_LOCK);
        // SetWakeMode creates the lock but does not take it; the first command does.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertFalse(first.isHeld());
        player.Play();
        assertTrue(first.isHeld());
        // Changing the mode while the lock is held releases the old lock and holds a new one in
        // its place. release then lets the new one go.
        player.SetWakeMode(app, PowerManager.SCREEN_DIM_WAKE_LOCK);
        assertFalse(first.isHeld());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        player.release();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void hybridPlayerGivesTheChannelTheChipReportsPlaying() {
        TdmbPlayer player = new TdmbPlayer(app, TdmbPlayer.SMT_DMB_HYBRID);
        // A hybrid player reports no channel until the chip reports one.
        assertNull(player.GetCurrentChannelInfo(0));
        // The native callback takes the player as a WeakReference, then the ints 2 and 5, the long
        // 77, and the ints 3 and 9. The first int, 2, selects the slot, so only
        // GetCurrentChannelInfo(2) returns the info, with SId 77.
        ReflectionHelpers.callStaticMethod(TdmbPlayer.class, "postEventFromNativeForCurrentChannelInfo",
                ClassParameter.from(Object.class, new WeakReference<>(player)), ClassParameter.from(int.class, 2),
                ClassParameter.from(int.class, 5), ClassParameter.from(long.class, 77L),
                ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 9));
        assertNull(player.GetCurrentChannelInfo(0));
        assertEquals(77L, player.GetCurrentChannelInfo(2).GetSId());
        player.release();
    }

    @Test
    @Config(shadows = NotingTuner.class)
    public void everyOtherCommandReachesTheTuner() {
        TdmbPlayer player = new TdmbPlayer(0);
        // TdmbJpegSlideShow is an inner class, so it needs a player instance. Its enable flag and
        // window reach the tuner only through SetJPEGSlideShow, as "_SetSLS, true, 1, 2, 3, 4".
        TdmbPlayer.TdmbJpegSlideShow sls = player.new TdmbJpegSlideShow();
        sls.SetJpegSlideShowEnable(true);
        sls.SetJpegSlideShowWindow(1, 2, 3, 4);
        player.Init(1);
        player.ChannelSelect(1, 2, "f.ts", 300);
        player.Play(1);
        player.Stop(1);
        player.AirPause();
        player.AirResume();
        player.Contrast(3);
        player.Volume(4);
        player.SetVideoWindow(80, 0, 640, 480, 1);
        player.DisplayVideo(TdmbPlayer.TDMB_VIDEO_ON);
        player.GetCurrentRSSIValue(TdmbPlayer.TDMB_RSSI_TYPE_SNR);
        player.SetJPEGSlideShow(sls);
        player.SetDLS(true);
        player.StartNetBERTest(181280);
        player.StopNetBERTest();
        // One entry per command in call order, as Arrays.toString of the name and its arguments.
        // Init(1) reaches _InitType 1, Play(1) reaches _PlayPause 1, TDMB_VIDEO_ON arrives as 0
        // and the SNR type as 0.
        assertEquals(Arrays.asList("[_InitType, 1]", "[_ChannelSelect, 1, 2, f.ts, 300]", "[_PlayPause, 1]", "[_Stop, 1]",
                "[_AirPause]", "[_AirResume]", "[_Contrast, 3]", "[_Volume, 4]", "[_SetVideoWindow, 80, 0, 640, 480, 1]",
                "[_DisplayVideo, 0]", "[_GetCurrentRSSIValue, 0]", "[_SetSLS, true, 1, 2, 3, 4]", "[_SetDLS, true]",
                "[_StartNetBERTest, 181280]", "[_StopNetBERTest]"), NotingTuner.noted);
        player.release();
    }

    @Test
    @Config(shadows = BatteryDriver.class)
    public void batteryReadsTheFieldAsked() {
        // BatteryDriver returns field plus 100, so 103 shows that Sky_Ctrl_Get_Battery passes the
        // field through unchanged and returns the driver's result.
        assertEquals(103, new Sky_ctrl_drv().Sky_Ctrl_Get_Battery(3));
    }
}
