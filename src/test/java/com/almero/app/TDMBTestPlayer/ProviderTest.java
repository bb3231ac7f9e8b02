/*
 * Tests the app's channel-list and file-list content provider through the application's
 * ContentResolver, then the static list helpers that read rows by position, the factory broadcast
 * receiver and the contract constants. Rows go in through insert and come back from names as one
 * semicolon-joined string of chname values, so a single comparison checks both the content and the
 * order. The row ids and counts expected below assume each test starts with empty lists.
 * Broadcasts are sent and then delivered by running the main looper before the static fields of
 * TDMBTestPlayerAdv are read.
 */
package com.almero.app.TDMBTestPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.almero.app.TDMBTestPlayer.provider.TDMBTestPlayerChList.TDMBTestPlayerChListData;
import com.almero.app.TDMBTestPlayer.provider.TDMBTestPlayerFileList.TDMBTestPlayerFileListData;

/** The provider, its list helpers, the contracts of package provider and the factory receiver. */
public class ProviderTest extends TdmbTestBase {
    private static final Uri CH = TDMBTestPlayerChList.TDMBTestPlayerChListData.CONTENT_URI;
    private static final Uri FILES = TDMBTestPlayerFileList.TDMBTestPlayerFileListData.CONTENT_URI;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * A null key inserts an empty ContentValues, which lets a test see what the provider stores
     * for fields that were not given.
     */
    private Uri insert(Uri list, String key, String value) {
        ContentValues values = new ContentValues();
        if (key != null) values.put(key, value);
        return resolver.insert(list, values);
    }

    /**
     * Only chname is projected, so column 0 is chname. Every value is followed by ';', so an empty
     * name shows as a bare ';' (";B;A;") and no rows at all give "". The try block closes the
     * cursor.
     */
    private String names(Uri uri, String where, String sortOrder) {
        StringBuilder names = new StringBuilder();
        try (Cursor c = resolver.query(uri, new String[] { "chname" }, where, null, sortOrder)) {
            while (c.moveToNext()) names.append(c.getString(0)).append(';');
        }
        return names.toString();
    }

    @Test
    public void insertQueryUpdateDeleteByListAndRow() {
        Uri one = insert(CH, "chname", "TV One");
        Uri two = insert(CH, "chname", "TV Two");
        // The first row of a fresh list gets id 1, and its URI is the list URI plus "/1".
        assertEquals(CH + "/1", one.toString());
        assertEquals("TV One;TV Two;", names(CH, null, null));
        // A row URI selects only that row, even with no where clause.
        assertEquals("TV Two;", names(two, null, null));

        ContentValues rename = new ContentValues();
        rename.put("chname", "TV 2");
        assertEquals(1, resolver.update(two, rename, null, null));
        rename.put("chtype", "2");
        // On the list URI with no where clause the update reaches both rows, and it can carry a
        // new column value (chtype) along with the name.
        assertEquals(2, resolver.update(CH, rename, null, null));
        assertEquals(1, resolver.delete(one, null, null));
        assertEquals("TV 2;", names(CH, null, null));
        // Only one row is left after the row delete above, so deleting the whole list counts 1.
        assertEquals(1, resolver.delete(CH, null, null));
        assertEquals("", names(CH, null, null));

        Uri file = insert(FILES, "filename", "rec.ts");
        // getType tells the list URI from a row URI.
        assertEquals(TDMBTestPlayerFileList.TDMBTestPlayerFileListData.CONTENT_TYPE, resolver.getType(FILES));
        assertEquals(TDMBTestPlayerFileList.TDMBTestPlayerFileListData.CONTENT_ITEM_TYPE, resolver.getType(file));
        assertEquals(TDMBTestPlayerChList.TDMBTestPlayerChListData.CONTENT_TYPE, resolver.getType(CH));
        assertEquals(1, resolver.delete(file, null, null));
    }

    @Test
    public void rulesOnUnknownUriMissingFieldsOrderAndRowWhere() {
        Uri unknown = Uri.parse("content://" + TDMBTestPlayerChList.AUTHORITY + "/Unknown");
        // Every provider entry point except insert must reject a path it does not match.
        Runnable[] calls = { () -> resolver.query(unknown, null, null, null, null), () -> resolver.getType(unknown),
                () -> resolver.delete(unknown, null, null), () -> resolver.update(unknown, new ContentValues(), null, null) };
        for (Runnable call : calls) {
            try {
                call.run();
                // fail throws AssertionError, which the catch below does not take, so a call that
                // returns normally fails the test.
                fail("an unknown URI must throw");
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().startsWith("Unknown URI"));
            }
        }

        Uri empty = insert(CH, null, null);
        try (Cursor c = resolver.query(empty, null, null, null, null)) {
            c.moveToFirst();
            // A row inserted with no values reads back with empty strings, not nulls, in both
            // chname and chtype.
            assertEquals("", c.getString(c.getColumnIndex("chname")));
            assertEquals("", c.getString(c.getColumnIndex("chtype")));
        }
        Uri second = insert(CH, "chname", "B");
        insert(CH, "chname", "A");
        // With no sort order, rows come back in insertion order: the empty name, then B, then A.
        assertEquals(";B;A;", names(CH, null, null));
        // Under "chname DESC" the empty name sorts last: B, A, "".
        assertEquals("B;A;;", names(CH, null, "chname DESC"));
        // On a row URI the where clause is combined with the row id. Row second holds B, so
        // chname='A' matches nothing and deletes 0, while chname='B' deletes 1.
        assertEquals(0, resolver.delete(second, "chname='A'", null));
        assertEquals(1, resolver.delete(second, "chname='B'", null));
    }

    /** The app's provider, keeping each cursor that it hands out. */
    public static class KeptCursors extends TDMBTestPlayerProvider {
        /**
         * Collects every cursor that query returns, so a test can check afterwards that the
         * callers closed them.
         */
        final List<Cursor> handedOut = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            handedOut.add(cursor);
            return cursor;
        }
    }

    @Test
    public void listHelpersReadByPosition() {
        ProviderInfo info = new ProviderInfo();
        info.authority = TDMBTestPlayerChList.AUTHORITY + ";" + TDMBTestPlayerFileList.AUTHORITY;
        // Registering this instance for both authorities makes the helper queries for both lists
        // go through KeptCursors. The count of 6 below depends on that.
        KeptCursors provider = Robolectric.buildContentProvider(KeptCursors.class).create(info).get();
        insert(CH, null, null);
        ContentValues radio = new ContentValues();
        radio.put("chname", "Radio One");
        radio.put("chtype", 1);
        resolver.insert(CH, radio);
        ContentValues file = new ContentValues();
        file.put("filename", "DMB_VR000000-000.ts");
        file.put("filetype", 1);
        resolver.insert(FILES, file);

        // Two rows, the empty one and Radio One, so position 1 is the second row inserted.
        assertEquals(2, TDMBTestPlayerChList.GetChTotalCnt(resolver));
        assertEquals("Radio One", TDMBTestPlayerChList.GetChName(resolver, 1));
        assertEquals(1, TDMBTestPlayerChList.GetChType(resolver, 1));
        assertEquals(1, TDMBTestPlayerFileList.GetFileTotalCnt(resolver));
        assertEquals("DMB_VR000000-000.ts", TDMBTestPlayerFileList.GetFileName(resolver, 0));
        assertEquals(1, TDMBTestPlayerFileList.GetFileType(resolver, 0));
        // Six helper calls make six queries, one cursor each, and each helper must have closed its
        // cursor.
        assertEquals(6, provider.handedOut.size());
        for (Cursor cursor : provider.handedOut) assertTrue(cursor.isClosed());
    }

    private void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // sendBroadcast only queues the delivery; idling the main looper runs the receiver before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void factoryBroadcastArmsTheScan() {
        // An extra factorytestrssi of 1 sets mAutoScan to 1 and mSendFunctionFlag to true.
        broadcast(new Intent(TDMBTestPlayerReceiver.FACTORY_REG_RECEIVER).putExtra("factorytestrssi", 1));
        assertEquals(1, TDMBTestPlayerAdv.mAutoScan);
        assertTrue(TDMBTestPlayerAdv.mSendFunctionFlag);
    }

    @Test
    public void otherValueOrNoExtraDisarms() {
        // The flag is set by hand first, so the assertion shows that the receiver cleared it for a
        // value of 2 and for a missing extra.
        TDMBTestPlayerAdv.mSendFunctionFlag = true;
        broadcast(new Intent(TDMBTestPlayerReceiver.FACTORY_REG_RECEIVER).putExtra("factorytestrssi", 2));
        assertFalse(TDMBTestPlayerAdv.mSendFunctionFlag);
        TDMBTestPlayerAdv.mSendFunctionFlag = true;
        broadcast(new Intent(TDMBTestPlayerReceiver.FACTORY_REG_RECEIVER));
        assertFalse(TDMBTestPlayerAdv.mSendFunctionFlag);
        // mAutoScan keeps the value 0 restored before the test, since neither broadcast carried
        // the value 1.
        assertEquals(0, TDMBTestPlayerAdv.mAutoScan);
    }

    @Test
    public void contractsReachTheProvider() {
        ContentValues ch = new ContentValues();
        ch.put(TDMBTestPlayerChListData.CHNAME, "TV One");
        resolver.insert(TDMBTestPlayerChListData.CONTENT_URI, ch);
        ContentValues file = new ContentValues();
        file.put(TDMBTestPlayerFileListData.FILENAME, "rec.ts");
        resolver.insert(TDMBTestPlayerFileListData.CONTENT_URI, file);

        try (Cursor c = resolver.query(TDMBTestPlayerChListData.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("TV One", c.getString(c.getColumnIndex("chname")));
        }
        try (Cursor c = resolver.query(TDMBTestPlayerFileListData.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("rec.ts", c.getString(c.getColumnIndex("filename")));
        }
    }
}
