/*
 * Base for the Robolectric tests. Before each test it resets the tuner and NAND shadows and the
 * calls NotingTuner recorded, and puts every non-final static field of TDMBTestPlayer,
 * TDMBTestPlayerAdv and TdmbPlayer back to the value captured before the first test. It also
 * empties the content directory. The tuner answers on its own threads, so waitFor, settle and
 * drain run the main looper (and for drain the player's looper) in short steps between sleeps.
 * chip and advPlayer reach private static members by reflection.
 */
package com.almero.app.TDMBTestPlayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.tdmb.TdmbPlayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import shadows.ShadowSkyAccessNand;
import shadows.ShadowTdmbPlayer;

/**
 * Puts the stand-ins, the files and the static fields of the screens and the player back to where
 * a new process starts, and waits for the tuner's events to reach the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TdmbTestBase {
    static final String CONTENT = "/data/misc/dmb/content/";
    /**
     * Filled by the first newProcess while null and reused after, so each later test restores the
     * values seen then, not the ones an earlier test left.
     */
    private static Map<Field, Object> initial;

    /**
     * The tuner stand-in, also noting the commands it leaves to Robolectric's defaults and the
     * scan type, for tests that check what reaches the tuner (@Config(shadows = NotingTuner.class)).
     */
    @Implements(value = TdmbPlayer.class, isInAndroidSdk = false)
    public static class NotingTuner extends ShadowTdmbPlayer {
        /**
         * Static and shared by every player and thread, so note locks it. newProcess clears it
         * before each test.
         */
        static final List<String> noted = new ArrayList<>();

        /**
         * Arrays.toString turns the name and arguments into "[_Volume, 4]", the form that
         * everyOtherCommandReachesTheTuner compares.
         */
        private static void note(Object... call) {
            synchronized (noted) {
                noted.add(Arrays.toString(call));
            }
        }

        /**
         * The scan type is noted and then still passed to ShadowTdmbPlayer, so scanning keeps
         * working. The other methods below only note the call.
         */
        @Implementation protected void _ChannelScanType(float type) { note("_ChannelScanType", type); super._ChannelScanType(type); }
        @Implementation protected void _InitType(int src) { note("_InitType", src); }
        @Implementation protected void _ChannelSelect(int src, int idx, String file, int start) { note("_ChannelSelect", src, idx, file, start); }
        @Implementation protected void _PlayPause(int pause) { note("_PlayPause", pause); }
        @Implementation protected void _Stop(int holding) { note("_Stop", holding); }
        @Implementation protected void _AirPause() { note("_AirPause"); }
        @Implementation protected void _AirResume() { note("_AirResume"); }
        @Implementation protected void _Contrast(int count) { note("_Contrast", count); }
        @Implementation protected void _Volume(int count) { note("_Volume", count); }
        @Implementation protected void _SetVideoWindow(int x, int y, int dx, int dy, int r) { note("_SetVideoWindow", x, y, dx, dy, r); }
        @Implementation protected void _DisplayVideo(int video) { note("_DisplayVideo", video); }
        /**
         * Always returns 0 as the reading.
         */
        @Implementation protected int _GetCurrentRSSIValue(int type) { note("_GetCurrentRSSIValue", type); return 0; }
        @Implementation protected void _SetSLS(boolean on, int x, int y, int dx, int dy) { note("_SetSLS", on, x, y, dx, dy); }
        @Implementation protected void _SetDLS(boolean on) { note("_SetDLS", on); }
        @Implementation protected void _StartNetBERTest(int freq) { note("_StartNetBERTest", freq); }
        @Implementation protected void _StopNetBERTest() { note("_StopNetBERTest"); }
    }

    @Before
    public void newProcess() throws Exception {
        ShadowTdmbPlayer.reset();
        NotingTuner.noted.clear();
        ShadowSkyAccessNand.reset();
        // The snapshot is taken once, at the first test, and then only restored.
        if (initial == null) {
            initial = new HashMap<>();
            for (Class<?> c : new Class<?>[] { TDMBTestPlayer.class, TDMBTestPlayerAdv.class, TdmbPlayer.class }) {
                for (Field f : c.getDeclaredFields()) {
                    // Instance fields are skipped, and final fields, which set could not change,
                    // are skipped as well.
                    if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                    f.setAccessible(true);
                    // Storing a copy keeps a test that writes into the live array from changing
                    // the snapshot.
                    initial.put(f, copy(f.get(null)));
                }
            }
        }
        // Each restore sets a fresh copy as well, so one test's array writes never reach the next
        // test.
        for (Map.Entry<Field, Object> e : initial.entrySet()) e.getKey().set(null, copy(e.getValue()));
        // listFiles gives null when the directory is missing, and then nothing is deleted.
        File[] files = new File(CONTENT).listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    /**
     * Only Object[] and int[] are cloned, and shallowly. Any other value is stored and restored as
     * the same reference.
     */
    private static Object copy(Object value) {
        if (value instanceof Object[]) return ((Object[]) value).clone();
        if (value instanceof int[]) return ((int[]) value).clone();
        return value;
    }

    /** Runs the main looper (layout included) until cond holds; the tuner answers on its own threads. */
    static void waitFor(String what, BooleanSupplier cond) {
        // Fails through assertTrue after about 5 s. The main looper runs before each check, so it
        // always runs at least once, even when cond already holds.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(5);
        }
    }

    /** Lets the tuner and the main looper run for ms, for what must not happen. */
    static void settle(long ms) {
        // Unlike waitFor it checks nothing and always runs for the whole ms.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(5);
        }
    }

    /**
     * Hands messages between the main looper and the player's looper until both are idle: the
     * answers that the tuner gives at once to commands.
     */
    static void drain(TdmbPlayer player) {
        // mEventHandler can still be null right after the player is made, so the loop below waits
        // until it is set.
        waitFor("the player's looper", () -> ReflectionHelpers.getField(player, "mEventHandler") != null);
        Handler handler = ReflectionHelpers.getField(player, "mEventHandler");
        // At most 100 rounds, each idling the main looper for 10 ms and then the player's looper.
        // If the main looper is still busy after the last round, drain returns without failing.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            shadowOf(handler.getLooper()).idle();
            if (shadowOf(Looper.getMainLooper()).isIdle()) return;
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes an AssertionError, so callers need not declare
            // InterruptedException.
            throw new AssertionError(e);
        }
    }

    /** Screen 2's player. */
    static TdmbPlayer advPlayer() {
        // mTDMBPlayer is private to TDMBTestPlayerAdv and read by reflection; it is null until
        // that field is set.
        return ReflectionHelpers.getStaticField(TDMBTestPlayerAdv.class, "mTDMBPlayer");
    }

    /** Sends an event the way the chip does, through TdmbPlayer's postEventFromNative. */
    static void chip(TdmbPlayer player, String code, int arg1, int arg2, Object obj) {
        // code is the name of a static int of TdmbPlayer, such as "TDMB_STOP", whose value is
        // looked up here. The player goes in a WeakReference, the form postEventFromNative takes
        // as its first argument.
        ReflectionHelpers.callStaticMethod(TdmbPlayer.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(player)),
                ClassParameter.from(int.class, ReflectionHelpers.<Integer>getStaticField(TdmbPlayer.class, code)),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, obj));
    }
}
