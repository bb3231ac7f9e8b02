/*
 * Starts each launcher entry as the launcher would: it resolves the package's MAIN/LAUNCHER
 * activities and picks the one whose label matches. It then prints the visible widgets to standard
 * output and asserts nothing. player drains the first screen's player before printing, and adv
 * waits until the second screen shows a channel name or reports No Channel. Both end with Back and
 * then the full destroy, so each screen exits its player first.
 */
package com.almero.app.TDMBTestPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: each launcher entry as the phone launches it, under Robolectric with the stand-ins
 * of stubs/. Run one with mvn -B -q test -Dtest=Launch#player (or #adv); -Dtdmb.air=FILE gives
 * another air. The plain test command leaves this class out.
 */
public class Launch extends TdmbTestBase {
    /**
     * Set by start and used by the calling test to destroy the same activity.
     */
    private ActivityController<? extends Activity> controller;

    @Test
    public void player() throws Exception {
        TDMBTestPlayer screen = (TDMBTestPlayer) start(R.string.app_name);
        drain(screen.tp);
        show(screen);
        screen.onBackPressed();
        controller.pause().stop().destroy();
    }

    @Test
    public void adv() throws Exception {
        Activity screen = start(R.string.app_name2);
        TextView channel = screen.findViewById(R.id.TxtChannelList);
        waitFor("the first channel", () -> channel.length() > 0 || ShadowToast.showedToast("No Channel"));
        drain(advPlayer());
        show(screen);
        screen.onBackPressed();
        controller.pause().stop().destroy();
    }

    /** Finds the entry with this label among the package's MAIN/LAUNCHER activities and starts it. */
    private Activity start(int label) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        for (ResolveInfo ri : pm.queryIntentActivities(launcher, 0)) {
            if (!ri.loadLabel(pm).toString().equals(context.getString(label))) continue;
            // The intent keeps the MAIN action and LAUNCHER category and adds the matched class,
            // as a launch from the home screen does.
            Intent intent = new Intent(launcher).setClassName(context, ri.activityInfo.name);
            controller = Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), intent).setup();
            return controller.get();
        }
        // Reached only when no launcher entry carries the label.
        throw new AssertionError("no launcher entry " + context.getString(label));
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getTitle() + " (" + screen.getClass().getSimpleName() + ")");
        show(screen.getWindow().getDecorView());
        if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void show(View v) {
        // Hidden views are skipped together with all their children.
        if (!v.isShown()) return;
        // Only ids in the app's own package, whose top byte is 0x7f, are named; other ids print as
        // blank.
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
        // Spinners are listed with every item and the selection. Buttons fall under TextView,
        // since Button extends it. Any other group is walked depth-first.
        if (v instanceof Spinner) {
            Spinner s = (Spinner) v;
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < s.getCount(); i++) items.add(s.getItemAtPosition(i));
            System.out.println("Spinner " + id + ": " + items + " selected: " + s.getSelectedItem());
        } else if (v instanceof TextView) {
            System.out.println(v.getClass().getSimpleName() + " " + id + ": " + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) show(((ViewGroup) v).getChildAt(i));
        }
    }
}
