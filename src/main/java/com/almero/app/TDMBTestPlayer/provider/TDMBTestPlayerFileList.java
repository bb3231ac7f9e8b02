/*
 * Holds only constants for a file-list table: its content URI, a default sort order, and two
 * column names alongside the _id column inherited from BaseColumns.
 */
package com.almero.app.TDMBTestPlayer.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class TDMBTestPlayerFileList {
	public static final class TDMBTestPlayerFileListData implements BaseColumns {
		public TDMBTestPlayerFileListData() {}
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.almero.app.TDMBTestPlayer.provider.TDMBTestPlayerFileList/TDMBTestPlayerFileListData");	
		
		/**
		 * Sorts on BaseColumns._id, so it only works against tables that define that column.
		 */
		public static final String DEFAULT_SORT_ORDER = "_id ASC";
		public static final String FILETYPE = "filetype";
		public static final String FILENAME = "filename";
	}
}
