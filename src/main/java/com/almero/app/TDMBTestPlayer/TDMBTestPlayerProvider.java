/*
 * Serves the channel and file tables from one SQLite database to content resolver calls, matching
 * each URI to a table and, when the path ends in a number, to one row by _id. A static UriMatcher
 * and two projection maps are filled once in the static block and shared by every instance. The
 * open helper created in onCreate must exist before any query, insert, delete or update runs. Row
 * URIs add an _id condition, joined by AND to any caller condition. Each write that succeeds
 * notifies observers, so cursors registered in query can reload.
 */
package com.almero.app.TDMBTestPlayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class TDMBTestPlayerProvider extends ContentProvider {
	private static final String TAG = "TDMBTestPlayerProvider";
	/**
	 * Raising DATABASE_VERSION above an existing file's version makes onUpgrade drop and rebuild
	 * both tables, discarding their rows.
	 */
	private static final String DATABASE_NAME = "tdmbtestplayer_data.db";
	private static final int DATABASE_VERSION = 1;
	
	private static final String TDMBTESTPLAYERCHLIST_TABLE_NAME = "TDMBTestPlayerChList";
	private static HashMap<String, String> sChListProjectionMap;
	
	private static final String TDMBTESTPLAYERFILELIST_TABLE_NAME = "TDMBTestPlayerFileList";
	private static HashMap<String, String> sFileListProjectionMap;
	
	/**
	 * Match codes returned by sUriMatcher; the switches below use them to choose the table and
	 * whether the path carries a row id.
	 */
	private static final int TDMBTESTPLAYERCHLIST = 0;
	private static final int TDMBTESTPLAYERCHLIST_ID = 100;
	private static final int TDMBTESTPLAYERFILELIST = 1;
	private static final int TDMBTESTPLAYERFILELIST_ID = 200;
	
	private static final UriMatcher sUriMatcher;

	/**
	 * Creates both tables the first time the database file is opened; _id is an INTEGER PRIMARY
	 * KEY, so SQLite assigns it when an insert leaves it out.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TDMBTESTPLAYERCHLIST_TABLE_NAME + " ("
					+ TDMBTestPlayerChList.TDMBTestPlayerChListData._ID + " INTEGER PRIMARY KEY,"
					+ TDMBTestPlayerChList.TDMBTestPlayerChListData.CHNAME + " TEXT,"
					+ TDMBTestPlayerChList.TDMBTestPlayerChListData.CHTYPE + " TEXT"
					+ ");");
			db.execSQL("CREATE TABLE " + TDMBTESTPLAYERFILELIST_TABLE_NAME + " ("
					+ TDMBTestPlayerFileList.TDMBTestPlayerFileListData._ID + " INTEGER PRIMARY KEY,"
					+ TDMBTestPlayerFileList.TDMBTestPlayerFileListData.FILENAME + " TEXT,"
					+ TDMBTestPlayerFileList.TDMBTestPlayerFileListData.FILETYPE + " TEXT"
					+ ");");
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No data survives an upgrade: both tables are dropped and then recreated empty by
			// onCreate.
			db.execSQL("DROP TABLE IF EXISTS " + TDMBTESTPLAYERCHLIST_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + TDMBTESTPLAYERFILELIST_TABLE_NAME);
			onCreate(db);
		}
	}
	
	private DatabaseHelper mOpenHelper;
	
	@Override
	public boolean onCreate() {
		// Only the helper is built here; the database file is opened on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,			
                        String[] selectionArgs, String sortOrder) {
		 SQLiteQueryBuilder qb = new SQLiteQueryBuilder();	     
		 
		 // An unmatched URI reaches the default branch and throws before the database is touched.
		 int match = sUriMatcher.match(uri);
		 switch( match ) {

			case TDMBTESTPLAYERCHLIST:
				qb.setTables( TDMBTESTPLAYERCHLIST_TABLE_NAME );		            	
				// Requested column names are resolved through the projection map, which lists only
				// _id, name and type for this table.
				qb.setProjectionMap( sChListProjectionMap );
		        break;
		        
			case TDMBTESTPLAYERFILELIST:
				qb.setTables( TDMBTESTPLAYERFILELIST_TABLE_NAME );		            	
				qb.setProjectionMap( sFileListProjectionMap );
		        break;
			
		    case TDMBTESTPLAYERCHLIST_ID:
		    	qb.setTables( TDMBTESTPLAYERCHLIST_TABLE_NAME );		    	
		    	qb.setProjectionMap( sChListProjectionMap );
		    	// Path segment 0 is the table path and segment 1 the row id; the '#' pattern
		    	// matches only digits, so .../TDMBTestPlayerChListData/7 queries _id=7.
		    	qb.appendWhere( TDMBTestPlayerChList.TDMBTestPlayerChListData._ID + "=" + uri.getPathSegments().get(1)); 
		    	break;
		    	
		    case TDMBTESTPLAYERFILELIST_ID:
		    	qb.setTables( TDMBTESTPLAYERFILELIST_TABLE_NAME );		    	
		    	qb.setProjectionMap( sFileListProjectionMap );
		    	qb.appendWhere( TDMBTestPlayerFileList.TDMBTestPlayerFileListData._ID + "=" + uri.getPathSegments().get(1)); 
		    	break;
		    default:
		    	throw new IllegalArgumentException( "Unknown URI " + uri );
		 }
		 String orderBy = null;

		 // An empty or null sort order falls back to the table's "_id ASC" default; any other
		 // value is passed through unchanged.
		 switch ( match ) {
			case TDMBTESTPLAYERCHLIST:
			case TDMBTESTPLAYERCHLIST_ID:
				if ( TextUtils.isEmpty( sortOrder )) {
					orderBy = TDMBTestPlayerChList.TDMBTestPlayerChListData.DEFAULT_SORT_ORDER;
				}				
				else {
					orderBy = sortOrder;
				}
		 
				break;
			case TDMBTESTPLAYERFILELIST:
			case TDMBTESTPLAYERFILELIST_ID:
				if ( TextUtils.isEmpty( sortOrder )) {
					orderBy = TDMBTestPlayerFileList.TDMBTestPlayerFileListData.DEFAULT_SORT_ORDER;
				}				
				else {
					orderBy = sortOrder;
				}
				
				break;
				
		 }
		 // The cursor is returned open, and the caller is responsible for closing it.
		 SQLiteDatabase db = mOpenHelper.getReadableDatabase();		 
		 Cursor c = qb.query(
				 db,
				 projection,
				 selection,
				 selectionArgs, 
				 null, //no group by
				 null, //no having
				 orderBy // sort order
				 );
		 // Registering the request URI lets content observers of this cursor be told when the data
		 // behind that URI changes.
		 c.setNotificationUri( getContext( ).getContentResolver( ), uri );
		 return c;
	}

	@Override
	public String getType(Uri uri) {
	    String mimeType = null;
	    
	    // List URIs map to the directory MIME type and row URIs to the single-item type; unknown
	    // URIs throw.
	    switch( sUriMatcher.match( uri )) {
	    	case TDMBTESTPLAYERCHLIST:
	    		mimeType = TDMBTestPlayerChList.TDMBTestPlayerChListData.CONTENT_TYPE;
	    		break;
	    	case TDMBTESTPLAYERFILELIST:
	    		mimeType = TDMBTestPlayerFileList.TDMBTestPlayerFileListData.CONTENT_TYPE;
	    		break;
	    	case TDMBTESTPLAYERCHLIST_ID:
	    		mimeType = TDMBTestPlayerChList.TDMBTestPlayerChListData.CONTENT_ITEM_TYPE;
	    		break;
	    	case TDMBTESTPLAYERFILELIST_ID:
	    		mimeType = TDMBTestPlayerFileList.TDMBTestPlayerFileListData.CONTENT_ITEM_TYPE;
	    		break;
	    	default:
	    		throw new IllegalArgumentException( "Unknown URI " + uri);
	    }
		return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		long rowId;
		Uri tdmbinfoUri = null;
		
		
		// The caller's values are copied, so the defaults added below do not alter the caller's
		// object.
		if( initialValues != null ) {
			values = new ContentValues( initialValues );
		}
		else {
			values = new ContentValues( );
		}
		
		// Only the two list URIs insert. A row URI or an unmatched URI falls through, writes
		// nothing and returns null.
		switch( sUriMatcher.match( uri )) {
			case TDMBTESTPLAYERCHLIST:
			{		
				// A missing name or type is stored as an empty string, so every new row has both
				// columns set.
				if( values.containsKey( TDMBTestPlayerChList.TDMBTestPlayerChListData.CHNAME ) == false )
					values.put( TDMBTestPlayerChList.TDMBTestPlayerChListData.CHNAME, "" );
				if( values.containsKey( TDMBTestPlayerChList.TDMBTestPlayerChListData.CHTYPE ) == false )
					values.put( TDMBTestPlayerChList.TDMBTestPlayerChListData.CHTYPE, "" );
				
				SQLiteDatabase db = mOpenHelper.getWritableDatabase();
				// insert returns -1 on failure; the check below then leaves the result null and
				// sends no notification.
				rowId = db.insert( TDMBTESTPLAYERCHLIST_TABLE_NAME, TDMBTestPlayerChList.TDMBTestPlayerChListData.CHNAME, values );
				if ( rowId > 0 ) {
					// The new row's URI is the table URI with the id appended; row 5 gives
					// .../TDMBTestPlayerChListData/5.
					tdmbinfoUri = ContentUris.withAppendedId( TDMBTestPlayerChList.TDMBTestPlayerChListData.CONTENT_URI, rowId );
					getContext().getContentResolver().notifyChange( tdmbinfoUri, null );
				}				
			}
			break;
			case TDMBTESTPLAYERFILELIST:
			{		
				if( values.containsKey( TDMBTestPlayerFileList.TDMBTestPlayerFileListData.FILENAME ) == false )
					values.put( TDMBTestPlayerFileList.TDMBTestPlayerFileListData.FILENAME, "" );
				if( values.containsKey( TDMBTestPlayerFileList.TDMBTestPlayerFileListData.FILETYPE ) == false )
					values.put( TDMBTestPlayerFileList.TDMBTestPlayerFileListData.FILETYPE, "" );
				
				SQLiteDatabase db = mOpenHelper.getWritableDatabase();
				rowId = db.insert( TDMBTESTPLAYERFILELIST_TABLE_NAME, TDMBTestPlayerFileList.TDMBTestPlayerFileListData.FILENAME, values );
				if ( rowId > 0 ) {
					tdmbinfoUri = ContentUris.withAppendedId( TDMBTestPlayerFileList.TDMBTestPlayerFileListData.CONTENT_URI, rowId );
					getContext().getContentResolver().notifyChange( tdmbinfoUri, null );
				}				
			}
			break;
							
		}
		
		return tdmbinfoUri;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// List URIs delete whatever the caller's where selects, or every row when it is null; row
		// URIs narrow the delete to one id.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		int count=0;
		
		switch( sUriMatcher.match( uri )) {
		
			case TDMBTESTPLAYERCHLIST:
				count = db.delete( TDMBTESTPLAYERCHLIST_TABLE_NAME, where, whereArgs );
				break;
			case TDMBTESTPLAYERFILELIST:
				count = db.delete( TDMBTESTPLAYERFILELIST_TABLE_NAME, where, whereArgs );
				break;
			case TDMBTESTPLAYERCHLIST_ID:
				{
					String rowId = uri.getPathSegments().get(1);
					// For id 3 and where "chtype=?", the clause becomes _id=3 AND (chtype=?), and
					// whereArgs still binds the caller's placeholders.
					count = db.delete( TDMBTESTPLAYERCHLIST_TABLE_NAME, TDMBTestPlayerChList.TDMBTestPlayerChListData._ID 
							+ "=" + rowId + ( !TextUtils.isEmpty( where ) ? " AND (" + where + ')' : "" ), whereArgs );
				}
				break;
			case TDMBTESTPLAYERFILELIST_ID:
				{
					String rowId = uri.getPathSegments().get(1);
					count = db.delete( TDMBTESTPLAYERFILELIST_TABLE_NAME, TDMBTestPlayerFileList.TDMBTestPlayerFileListData._ID 
							+ "=" + rowId + ( !TextUtils.isEmpty( where ) ? " AND (" + where + ')' : "" ), whereArgs );
				}
				break;
			default:
				throw new IllegalArgumentException( "Unknown URI " + uri );
		}

		// Observers of the given URI are notified even when no row was removed.
		getContext().getContentResolver().notifyChange( uri, null );
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		int count=0;
		
		switch( sUriMatcher.match( uri )) {
			case TDMBTESTPLAYERCHLIST:
				// List URIs update every row the caller's where selects, or every row when it is
				// null.
				count = db.update( TDMBTESTPLAYERCHLIST_TABLE_NAME, values, where, whereArgs );	
				break;
			case TDMBTESTPLAYERFILELIST:
				count = db.update( TDMBTESTPLAYERFILELIST_TABLE_NAME, values, where, whereArgs );	
				break;
			case TDMBTESTPLAYERCHLIST_ID:
			{
				String rowId = uri.getPathSegments().get(1);
				// The id from the path is ANDed with the caller's where, in the same form used by
				// delete.
				count = db.update( TDMBTESTPLAYERCHLIST_TABLE_NAME, values, TDMBTestPlayerChList.TDMBTestPlayerChListData._ID 
						+ "=" + rowId + ( !TextUtils.isEmpty( where ) ? " AND (" + where + ')' : "" ), whereArgs );							
			}
				break;
			case TDMBTESTPLAYERFILELIST_ID:
			{
				String rowId = uri.getPathSegments().get(1);
				count = db.update( TDMBTESTPLAYERFILELIST_TABLE_NAME, values, TDMBTestPlayerFileList.TDMBTestPlayerFileListData._ID 
						+ "=" + rowId + ( !TextUtils.isEmpty( where ) ? " AND (" + where + ')' : "" ), whereArgs );					
			}
				break;
			default:
				throw new IllegalArgumentException( "Unknown URI " + uri );
		}
		// The notification goes out whatever count the update returned, including 0.
		getContext().getContentResolver().notifyChange( uri, null );
		return count;
	}
	
	static {
		
	    // With NO_MATCH, URIs that were never registered match as -1, which query, getType, delete
	    // and update send to their throwing default branch.
	    sUriMatcher = new UriMatcher( UriMatcher.NO_MATCH );	   
		// Each authority gets a list path and a row path ending in a numeric id.
		sUriMatcher.addURI(TDMBTestPlayerChList.AUTHORITY, "TDMBTestPlayerChListData", TDMBTESTPLAYERCHLIST );
		sUriMatcher.addURI(TDMBTestPlayerChList.AUTHORITY, "TDMBTestPlayerChListData/#", TDMBTESTPLAYERCHLIST_ID );
		sUriMatcher.addURI(TDMBTestPlayerFileList.AUTHORITY, "TDMBTestPlayerFileListData", TDMBTESTPLAYERFILELIST );
		sUriMatcher.addURI(TDMBTestPlayerFileList.AUTHORITY, "TDMBTestPlayerFileListData/#", TDMBTESTPLAYERFILELIST_ID );
		
		// Each map sends every exposed column name to the same-named column of its table.
		sChListProjectionMap = new HashMap<String, String>( );
		sChListProjectionMap.put( TDMBTestPlayerChList.TDMBTestPlayerChListData._ID, 
				TDMBTestPlayerChList.TDMBTestPlayerChListData._ID );
		sChListProjectionMap.put( TDMBTestPlayerChList.TDMBTestPlayerChListData.CHNAME, 
				TDMBTestPlayerChList.TDMBTestPlayerChListData.CHNAME );
		sChListProjectionMap.put( TDMBTestPlayerChList.TDMBTestPlayerChListData.CHTYPE, 
				TDMBTestPlayerChList.TDMBTestPlayerChListData.CHTYPE );
		
		sFileListProjectionMap = new HashMap<String, String>( );
		sFileListProjectionMap.put( TDMBTestPlayerFileList.TDMBTestPlayerFileListData._ID,
				TDMBTestPlayerFileList.TDMBTestPlayerFileListData._ID );
		sFileListProjectionMap.put( TDMBTestPlayerFileList.TDMBTestPlayerFileListData.FILENAME,
				TDMBTestPlayerFileList.TDMBTestPlayerFileListData.FILENAME );
		sFileListProjectionMap.put( TDMBTestPlayerFileList.TDMBTestPlayerFileListData.FILETYPE, 
				TDMBTestPlayerFileList.TDMBTestPlayerFileListData.FILETYPE );

	}

}
