/*
 * Static helpers read the file table through a content resolver. Each call runs a fresh query over
 * the whole table in _id order and closes its cursor before returning. Callers get the row count
 * from GetFileTotalCnt, then fetch a row's name or type by its zero-based position in that order.
 * A position is valid only from 0 to the count minus one, and the same position may point to
 * another row if the table changes between calls.
 */
package com.almero.app.TDMBTestPlayer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class TDMBTestPlayerFileList {

	private static final String TAG = "TDMBTestPlayerFileList";

	public final static String AUTHORITY = "com.almero.app.TDMBTestPlayer.provider.TDMBTestPlayerFileList";
	
	private TDMBTestPlayerFileList( ) {
	}
		 
	
	/**
	 * Column names and URIs for the file table; the provider creates the table and its projection
	 * map from these names.
	 */
	public static final class TDMBTestPlayerFileListData implements BaseColumns {
		// This class cannot be instantiated
        private TDMBTestPlayerFileListData() {}

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "TDMBTestPlayerFileListData");
		
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of files.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.TDMBTestPlayerFileListData";
        
        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single file.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.TDMBTestPlayerFileListData";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "_id ASC";
        
        public static final String FILENAME = "filename";
        
        public static final String FILETYPE = "filetype";
        
        /**
         * The order here sets the indexes read below: 1 is the file name and 2 is the file type.
         */
        static final String[] PROJECTION_FILEINFO = { 
            _ID, FILENAME, FILETYPE
        };
	}
	
	
	public static int GetFileTotalCnt( ContentResolver cr ) {
		
		Cursor cursor = cr.query( TDMBTestPlayerFileListData.CONTENT_URI, TDMBTestPlayerFileListData.PROJECTION_FILEINFO, 
				null, null, TDMBTestPlayerFileListData.DEFAULT_SORT_ORDER);
		
		// A null cursor is treated as an empty table, giving 0.
		if ( cursor != null ) {
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		
		return 0;
	}
	
	public static String GetFileName( ContentResolver cr, int posId ) {
		
		Cursor cursor = cr.query( TDMBTestPlayerFileListData.CONTENT_URI, TDMBTestPlayerFileListData.PROJECTION_FILEINFO, 
				null, null, TDMBTestPlayerFileListData.DEFAULT_SORT_ORDER);
		
		// After moveToFirst the cursor sits on row 0, so moving by posId reaches row posId; posId
		// 0 gives the lowest _id.
		cursor.moveToFirst();
		cursor.move( posId );
		String name = cursor.getString(1);
		cursor.close();
		return name;
	}
	
	
	public static int GetFileType( ContentResolver cr, int posId ) {

		Cursor cursor = cr.query( TDMBTestPlayerFileListData.CONTENT_URI, TDMBTestPlayerFileListData.PROJECTION_FILEINFO, 
				null, null, TDMBTestPlayerFileListData.DEFAULT_SORT_ORDER);
		
		cursor.moveToFirst();
		cursor.move( posId );
		// The type is read from column 2 of the projection as an int.
		int type = cursor.getInt(2);
		cursor.close();
		return type;
	}
}
