/*
 * Static helpers read the channel table through a content resolver. Each call runs a fresh query
 * over the whole table in _id order and closes its cursor before returning. Callers get the row
 * count from GetChTotalCnt, then read a row's name or type by its zero-based position in that
 * order. Positions are valid only from 0 to the count minus one, and they can shift if rows change
 * between calls.
 */
package com.almero.app.TDMBTestPlayer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class TDMBTestPlayerChList {
	
	private static final String TAG = "TDMBTestPlayerChList";
	
	public final static String AUTHORITY = "com.almero.app.TDMBTestPlayer.provider.TDMBTestPlayerChList";
	
	private TDMBTestPlayerChList() {		
	}
	
	/**
	 * Column names and URIs for the channel table; the provider uses these same names when it
	 * creates the table and builds its projection map.
	 */
	public static final class TDMBTestPlayerChListData implements BaseColumns {
		
		// This class cannot be instantiated
        private TDMBTestPlayerChListData() {}

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "TDMBTestPlayerChListData");
		
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of channels.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.TDMBTestPlayerChListData";
        
        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single channel.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.TDMBTestPlayerChListData";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "_id ASC";
        
        public static final String CHNAME = "chname";
        
        public static final String CHTYPE = "chtype";
        
        /**
         * The order here fixes the column indexes used below: 1 is the name and 2 is the type.
         */
        static final String[] PROJECTION_CHINFO = { 
            _ID, CHNAME, CHTYPE
        };
	}
	
	public static int GetChTotalCnt( ContentResolver cr ) {
		
		Cursor cursor = cr.query( TDMBTestPlayerChListData.CONTENT_URI, TDMBTestPlayerChListData.PROJECTION_CHINFO, 
				null, null, TDMBTestPlayerChListData.DEFAULT_SORT_ORDER);
		
		// A null cursor is reported as an empty table with count 0.
		if ( cursor != null ) {
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		
		return 0;
	}
	
	public static String GetChName( ContentResolver cr, int posId ) {
		
		Cursor cursor = cr.query( TDMBTestPlayerChListData.CONTENT_URI, TDMBTestPlayerChListData.PROJECTION_CHINFO, 
				null, null, TDMBTestPlayerChListData.DEFAULT_SORT_ORDER);
		
		// moveToFirst puts the cursor on row 0, so the relative move by posId lands on row posId;
		// for example, posId 2 reads the third row by _id.
		cursor.moveToFirst();
		cursor.move( posId );
		String name = cursor.getString(1);
		cursor.close();
		return name;
	}
	
	public static int GetChType( ContentResolver cr, int posId ) {

		Cursor cursor = cr.query( TDMBTestPlayerChListData.CONTENT_URI, TDMBTestPlayerChListData.PROJECTION_CHINFO, 
				null, null, TDMBTestPlayerChListData.DEFAULT_SORT_ORDER);
		
		cursor.moveToFirst();
		cursor.move( posId );
		// The type is read from column 2 of the projection as an int.
		int type = cursor.getInt(2);
		cursor.close();
		return type;
	}
	
}
