package com.almero.app.TDMBTestPlayer;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.almero.app.TDMBTestPlayer.provider.TDMBTestPlayerChList.TDMBTestPlayerChListData;
import com.almero.app.TDMBTestPlayer.provider.TDMBTestPlayerFileList.TDMBTestPlayerFileListData;

/** The provider, its list helpers, the contracts of package provider and the factory receiver. */
public class ProviderTest extends TdmbTestBase {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void d3_contractsReachTheProvider() {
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
