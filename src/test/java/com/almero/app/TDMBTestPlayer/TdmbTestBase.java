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
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
    private static Map<Field, Object> initial;

    @Before
    public void newProcess() throws Exception {
        ShadowTdmbPlayer.reset();
        ShadowSkyAccessNand.reset();
        if (initial == null) {
            initial = new HashMap<>();
            for (Class<?> c : new Class<?>[] { TDMBTestPlayer.class, TDMBTestPlayerAdv.class, TdmbPlayer.class }) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                    f.setAccessible(true);
                    initial.put(f, copy(f.get(null)));
                }
            }
        }
        for (Map.Entry<Field, Object> e : initial.entrySet()) e.getKey().set(null, copy(e.getValue()));
        File[] files = new File(CONTENT).listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    private static Object copy(Object value) {
        if (value instanceof Object[]) return ((Object[]) value).clone();
        if (value instanceof int[]) return ((int[]) value).clone();
        return value;
    }

    /** Runs the main looper (layout included) until cond holds; the tuner answers on its own threads. */
    static void waitFor(String what, BooleanSupplier cond) {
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
        waitFor("the player's looper", () -> ReflectionHelpers.getField(player, "mEventHandler") != null);
        Handler handler = ReflectionHelpers.getField(player, "mEventHandler");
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
            throw new AssertionError(e);
        }
    }

    /** Screen 2's player. */
    static TdmbPlayer advPlayer() {
        return ReflectionHelpers.getStaticField(TDMBTestPlayerAdv.class, "mTDMBPlayer");
    }

    /** Sends an event the way the chip does, through TdmbPlayer's postEventFromNative. */
    static void chip(TdmbPlayer player, String code, int arg1, int arg2, Object obj) {
        ReflectionHelpers.callStaticMethod(TdmbPlayer.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(player)),
                ClassParameter.from(int.class, ReflectionHelpers.<Integer>getStaticField(TdmbPlayer.class, code)),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, obj));
    }
}
