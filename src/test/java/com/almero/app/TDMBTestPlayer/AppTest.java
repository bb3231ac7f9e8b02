/*
 * Checks the app's declarations and layouts in one pass. Both launcher entries and the factory
 * receiver must resolve through the package manager, and both content providers must answer with
 * empty cursors. Every id in R.id must then exist in one of the two screens or in the list dialog
 * that TDMBTestPlayerAdv keeps in its static mListDialog field. Both screens stay open together so
 * each lookup can fall through from one to the next.
 */
package com.almero.app.TDMBTestPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class AppTest extends TdmbTestBase {

    @Test
    public void manifestEntriesAndLayoutsHoldEveryView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<String> labels = new ArrayList<>();
        for (ResolveInfo ri : pm.queryIntentActivities(launcher, 0)) labels.add(ri.loadLabel(pm).toString());
        assertTrue(labels.toString(), labels.contains(context.getString(R.string.app_name)));
        assertTrue(labels.toString(), labels.contains(context.getString(R.string.app_name2)));

        // The first receiver resolved for FACTORY_REG_RECEIVER must be TDMBTestPlayerReceiver; an
        // empty result makes get(0) throw.
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent(TDMBTestPlayerReceiver.FACTORY_REG_RECEIVER), 0);
        assertEquals(TDMBTestPlayerReceiver.class.getName(), receivers.get(0).activityInfo.name);
        for (android.net.Uri uri : new android.net.Uri[] { TDMBTestPlayerChList.TDMBTestPlayerChListData.CONTENT_URI,
                TDMBTestPlayerFileList.TDMBTestPlayerFileListData.CONTENT_URI }) {
            // With no scan or recording done yet, the channel and file tables are empty.
            try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
                assertEquals(0, c.getCount());
            }
        }

        ActivityController<TDMBTestPlayer> screen1 = Robolectric.buildActivity(TDMBTestPlayer.class).setup();
        ActivityController<TDMBTestPlayerAdv> screen2 = Robolectric.buildActivity(TDMBTestPlayerAdv.class).setup();
        View player = screen1.get().getWindow().getDecorView();
        View adv = screen2.get().getWindow().getDecorView();
        Dialog list = ReflectionHelpers.getStaticField(TDMBTestPlayerAdv.class, "mListDialog");
        // Each id is looked up in screen 1, then screen 2, then the dialog. An id found nowhere
        // fails with its field name as the message.
        for (Field id : R.id.class.getFields()) {
            int value = id.getInt(null);
            View found = player.findViewById(value) != null ? player.findViewById(value)
                    : adv.findViewById(value) != null ? adv.findViewById(value) : list.findViewById(value);
            assertNotNull(id.getName(), found);
        }
        // Screen 2 is drained and given Back before destroy so it exits its player, the same order
        // AdvTest's close uses.
        drain(advPlayer());
        screen2.get().onBackPressed();
        screen2.pause().stop().destroy();
        screen1.pause().stop().destroy();
    }
}
