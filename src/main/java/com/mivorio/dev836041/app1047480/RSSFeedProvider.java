/*
 * Backs a content provider that stores RSS channels and their entries in two SQLite tables and
 * serves them by URI. URI_MATCHER turns each URI into a code, and every insert, update, delete,
 * query, type and file method switches on that code to pick a table and an id filter.
 * insertInternal de-duplicates before writing: channels are matched by title or link, and entries
 * by guid and then by title and thumb. The nested DatabaseHelper creates or upgrades the schema,
 * sets the shared static thumbDir and trims old entries when it is constructed. Changes are queued
 * through addPendingNotification, and query cursors watch the URI they were asked for.
 */
package com.mivorio.dev836041.app1047480;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.mivorio.dev836041.app1047480.RssContract.ChannelsTable;
import com.mivorio.dev836041.app1047480.RssContract.ItemsTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RSSFeedProvider extends SQLiteContentProvider {

	/**
	 * URIs that match no pattern give NO_MATCH, which falls to the default branch of each switch
	 * and throws IllegalArgumentException.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	private static final int CHANNELS = 1;
	private static final int CHANNEL_ID = 2;
	private static final int ENTRIES = 3;
	private static final int ENTRY_ID = 4;
	private static final int ENTRIES_FOR_CHANNEL_ID = 5;
	private static final int ENTRY_THUMB_ID = 7;
	/**
	 * trimOldEntries keeps this many of the newest entries in each channel it trims. It only trims
	 * channels with more than 200 entries, so a channel with 250 entries drops 150 and keeps 100,
	 * and one with 200 keeps all of them.
	 */
	private static final int ENTRIES_LIMIT = 100;

    /**
     * Identity maps from column name to column name. With a null projection, SQLiteQueryBuilder
     * returns exactly these columns. Only the channel list, entry list and per-channel entry URIs
     * set a map; single-row queries return every column.
     */
    private static HashMap<String, String> CHANNEL_PROJECTION_MAP;
    private static HashMap<String, String> ENTRY_PROJECTION_MAP;

	/**
	 * Static because the nested helper writes it in its constructor and insertInternal and
	 * deleteThumbnails read it later.
	 */
	private static File thumbDir;
	/**
	 * Built lazily by createDbHelper, so one provider instance keeps one helper.
	 */
	private DatabaseHelper databaseHelper;

	static {
        URI_MATCHER.addURI("com.mivorio.dev836041.app1047480.provider.RSSFeed", "channels", CHANNELS);
        URI_MATCHER.addURI("com.mivorio.dev836041.app1047480.provider.RSSFeed", "channels/#", CHANNEL_ID);
        URI_MATCHER.addURI("com.mivorio.dev836041.app1047480.provider.RSSFeed", "channels/#/icon", ENTRY_THUMB_ID);
        URI_MATCHER.addURI("com.mivorio.dev836041.app1047480.provider.RSSFeed", "entries", ENTRIES);
        URI_MATCHER.addURI("com.mivorio.dev836041.app1047480.provider.RSSFeed", "entries/#", ENTRY_ID);
        // The number in this path is a channel id. query filters rssfeed_entry on channel_id with
        // it.
        URI_MATCHER.addURI("com.mivorio.dev836041.app1047480.provider.RSSFeed", "entrieslist/#", ENTRIES_FOR_CHANNEL_ID);
        CHANNEL_PROJECTION_MAP = new HashMap<String, String>();
        CHANNEL_PROJECTION_MAP.put("_id", "_id");
        CHANNEL_PROJECTION_MAP.put("title", "title");
        CHANNEL_PROJECTION_MAP.put("last_update", "last_update");
        CHANNEL_PROJECTION_MAP.put("link", "link");

        ENTRY_PROJECTION_MAP = new HashMap<String, String>();
        ENTRY_PROJECTION_MAP.put("_id", "_id");
        ENTRY_PROJECTION_MAP.put("channel_id", "channel_id");
        ENTRY_PROJECTION_MAP.put("title", "title");
        ENTRY_PROJECTION_MAP.put("description", "description");
        ENTRY_PROJECTION_MAP.put("summary", "summary");
        ENTRY_PROJECTION_MAP.put("content", "content");
        ENTRY_PROJECTION_MAP.put("guid", "guid");
        ENTRY_PROJECTION_MAP.put("link", "link");
        ENTRY_PROJECTION_MAP.put("pubdate", "pubdate");
        ENTRY_PROJECTION_MAP.put("updated", "updated");
        ENTRY_PROJECTION_MAP.put("author", "author");
        ENTRY_PROJECTION_MAP.put("thumb", "thumb");
        ENTRY_PROJECTION_MAP.put("has_been_read", "has_been_read");
        ENTRY_PROJECTION_MAP.put("last_update", "last_update");
        ENTRY_PROJECTION_MAP.put("media_link", "media_link");
        ENTRY_PROJECTION_MAP.put("_data", "_data");
    }

    final static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
        	// The database version must stay 4 to match the version checks in onUpgrade.
        	super(context, "rssfeed.db", null, 4);
        	// May be null when external storage is unavailable; insertInternal then records no
        	// thumbnail file, and deleteThumbnails calls methods on it without checking.
        	thumbDir = context.getExternalCacheDir();
        	// trimOldEntries opens the writable database, which runs onCreate or onUpgrade right
        	// here. thumbDir is therefore assigned before this call, because onUpgrade may call
        	// deleteThumbnails.
        	trimOldEntries();
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // title and link are UNIQUE, so a second channel with the same title or link would
            // fail to insert. insertInternal looks the channel up with findChannelId first.
            // Because missing links default to "", a second channel without a link matches the
            // first one through the link column.
            db.execSQL("CREATE TABLE rssfeed_channel ("
            		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "title TEXT UNIQUE,"
                    + "link TEXT UNIQUE,"
                    + "last_update TEXT"
                    + ");");
            // channel_id is a plain integer with no constraint. _data holds the thumbnail path
            // recorded by insertInternal, and openFileHelper in openFile opens the file named in
            // that column.
            db.execSQL("CREATE TABLE rssfeed_entry ("
            		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "channel_id INTEGER,"
                    + "title TEXT,"
                    + "description TEXT,"
                    + "summary TEXT,"
                    + "content TEXT,"
                    + "link TEXT,"
                    + "pubdate TEXT,"
                    + "updated TEXT,"
                    + "author TEXT,"
                    + "thumb TEXT,"
                    + "has_been_read boolean,"
                    + "media_link TEXT,"
                    + "guid TEXT,"
                    + "last_update TEXT,"
                    + "_data TEXT"
                    + ");");
        }
        
        /**
         * Deletes each entry listed in the cache directory, without recursing. A non-empty
         * subdirectory fails to delete and stays.
         */
        private static void deleteThumbnails() {
        	if ( thumbDir.isDirectory() ) {
        		String children[] = thumbDir.list();
        		for ( int i = 0; i < children.length; i++ ) 
        			new File(thumbDir, children[i]).delete();
        	}
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            // Java assertions only run when they are enabled, so this line has no effect
            // otherwise. The if below does the actual version check.
            assert newVersion == 4;
            // upgrade database from earlier version 
            if ( newVersion == 4 && oldVersion > 0 && oldVersion <= 4 ) {
	            // The cases fall through on purpose. From version 1 all three columns are added,
	            // from 2 the last two, and from 3 only last_update. Each SQLException is swallowed
	            // so that a column that already exists does not stop the remaining steps.
	            switch ( oldVersion ) {
	            case 1:
	                try { db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN "
	                        + "media_link" +" TEXT"); } catch (SQLException e) {}
	            case 2:
	                try { db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN "
	                        + "guid" + " TEXT"); } catch (SQLException e) {}
	            case 3:
	                try { db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN "
	                        + "last_update" + " TEXT"); } catch (SQLException e) {}
	            	break;
	            case 4:
	            	break;
	            }
            } else {
	            // Any other version pair rebuilds from scratch: both tables are dropped, the
	            // thumbnails are deleted and the schema is created again, so all stored channels
	            // and entries are lost.
	            db.execSQL("DROP TABLE IF EXISTS rssfeed_channel");
	            db.execSQL("DROP TABLE IF EXISTS rssfeed_entry");
	        	deleteThumbnails();
	            onCreate(db);
            }
        }
        
        // For every channel with more than 200 entries, keeps only the newest ENTRIES_LIMIT
        // entries and deletes the thumbnail files of the removed ones.
        private void trimOldEntries() {
        	SQLiteDatabase db = getWritableDatabase();
        	SQLiteStatement st;
        	Cursor oldEntries = null;
        	Cursor channels = db.rawQuery("SELECT * FROM rssfeed_channel", null);
        	if ( channels == null || !channels.moveToFirst() ) {
        		if ( channels != null )
        			channels.close();
        		return;
        	}
        	do {
	        	// Column 0 is _id, because the channel table declares it first.
	        	long channel_id = channels.getLong(0);
	        	st = db.compileStatement("SELECT COUNT(*) FROM rssfeed_entry WHERE " 
	        			+ "channel_id" + "=" + channel_id);
	        	
	        	long entryCount = st.simpleQueryForLong();
	        	st.close();
	        	// Counted separately per channel. A channel at exactly 200 entries is left as it
	        	// is.
	        	if ( entryCount > 200 ) {
	        		// The file paths are read before the DELETE below, because the rows that hold
	        		// the _data paths are gone afterwards. The previous channel's cursor is closed
	        		// first.
	        		if ( oldEntries != null )
	        			oldEntries.close();
	        		// LIMIT -1 OFFSET ENTRIES_LIMIT selects every row after the 100 newest by
	        		// pubdate. pubdate is a TEXT column, so rows are ordered by string comparison
	        		// of the stored dates.
	        		oldEntries = db.rawQuery("SELECT * FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE " 
	              			  + "channel_id" + "=" + channel_id 
	              			  + " ORDER BY " + "pubdate" + " DESC LIMIT -1 OFFSET " + ENTRIES_LIMIT + ")", null);
	    			if ( oldEntries.moveToFirst() ) {
	    				do {
	    					int dataColIndex = oldEntries.getColumnIndex("_data");
	    					if ( dataColIndex != -1 ) {
	    						String file = oldEntries.getString(dataColIndex);
	        					File f = new File(file);
	        					if ( f.exists() )
	        						f.delete();
	    					}
	    				} while ( oldEntries.moveToNext() );
	    			}
	    			// Uses the same subquery as the SELECT above, so exactly the rows whose files
	    			// were just removed are deleted.
	    			db.execSQL("DELETE FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE " 
	        			  + "channel_id" + "=" + channel_id 
	        			  + " ORDER BY " + "pubdate" + " DESC LIMIT -1 OFFSET " + ENTRIES_LIMIT + ")");
	    		}
        	} while ( channels.moveToNext() );

    		channels.close();
    		// Earlier cursors were closed before the next was assigned; the last one is closed here.
    		if ( oldEntries != null )
    			oldEntries.close();
        }
    }

    /**
     * Matches on title or link, as each is unique in the table; returns the first matching _id, or
     * null if none.
     */
    private static Long findChannelId( final SQLiteDatabase db, String title, String link ) {
        // Stays null when no row matches. Otherwise it takes column 0, which is _id.
        Long id = null;
        Cursor c = null;
        try {
	        // When the title matches one channel and the link matches another, the id returned is
	        // that of whichever row the query yields first.
	        c = db.rawQuery(
	        		"SELECT * FROM rssfeed_channel WHERE " + "title" 
	        		+ "=? OR " + "link" + "=?", 
	        		new String[] {title, link});
	        if ( c.moveToFirst() ) {
	        	id = c.getLong(0);
	        }
        } finally {
        	if ( c != null )
        		c.close();
        }
        return id;
    }    
    
    /**
     * Returns null without querying when guid is null or empty. insertInternal defaults guid to
     * "", so entries without a guid always go on to the title-and-thumb lookup. When title is
     * non-null it must match as well. The map holds _id and every other column read as a string,
     * with the column name as key.
     */
    private static Map<String, String> findEntryByGuid( SQLiteDatabase db, long channelId, String guid, String title ) {
        Map<String, String> entryValues = null;
        Cursor c = null;

        if ( guid != null && guid.length() > 0 ) {
	        try {
		        List<String> sdata = new ArrayList<String>();
		        sdata.add(guid);
		        sdata.add(Long.toString(channelId));
		        
		        String sql = "SELECT * FROM rssfeed_entry WHERE " 
		        		+ "guid" + "=? AND "
		        		+ "channel_id" + "=?"; 
		        if ( title != null ) {
			        sdata.add(title);
			        sql += " AND " + "title" + "=?";
		        }
		        c = db.rawQuery(sql, sdata.toArray(new String[sdata.size()]));
		        if ( c.moveToFirst() ) {
		        	long id = c.getLong(0);
		        	entryValues = new HashMap<String, String>();
		        	entryValues.put("_id", Long.toString(id));
		        	entryValues.put("updated", c.getString(c.getColumnIndexOrThrow("updated")));
		        	// Starts at 1 because column 0, _id, was already stored as a string. The loop
		        	// also rewrites "updated" with the same value read above.
		        	for ( int i = 1; i < c.getColumnCount(); i++ )
		        		entryValues.put(c.getColumnName(i), c.getString(i));
		        }
	        } finally {
	        	if ( c != null )
	        		c.close();
	        }
        }
        return entryValues;
    }

    /**
     * Matches title, channel and thumb exactly. pubdate is added to the match only when it is
     * given: insertInternal passes null when has_date is false, because then the pubdate is the
     * generated current time and would differ on each fetch of the same item. The result map is
     * built the same way as in findEntryByGuid.
     */
    private static Map<String, String> findEntryByTitleAndThumb( SQLiteDatabase db, long channelId, String title, String pubdate, String thumb ) {
        Map<String, String> entryValues = null;
        Cursor c = null;
        try {
        	List<String> sdata = new ArrayList<String>();
	        sdata.add(title);
	        sdata.add(Long.toString(channelId));
	        sdata.add(thumb);
	        String sql = "SELECT * FROM rssfeed_entry WHERE " 
	        		+ "title" + "=? AND "
	        		+ "channel_id" + "=? AND "
	        		+ "thumb" + "=?"; 
	        if ( pubdate != null ) {
		        sdata.add(pubdate);
		        sql += " AND " + "pubdate" + "=?";
	        }
	        
	        c = db.rawQuery(sql, sdata.toArray(new String[sdata.size()]));
	        if ( c.moveToFirst() ) {
	        	long id = c.getLong(0);
	        	entryValues = new HashMap<String, String>();
	        	entryValues.put("_id", Long.toString(id));
	        	entryValues.put("updated", c.getString(c.getColumnIndexOrThrow("updated")));
	        	for ( int i = 1; i < c.getColumnCount(); i++ )
	        		entryValues.put(c.getColumnName(i), c.getString(i));
	        }
        } finally {
        	if ( c != null )
        		c.close();
        }
        return entryValues;
    }
    
    // find if any field in fieldList differs between the stored entry values and the values
    // to be written out.
    private static boolean hasAnyChanged(Map<String, String> entryValues, ContentValues values, List<String> fieldlist) {
    	boolean hasChanged = false;
    	for ( String field : fieldlist ) {
    		// The stored values are strings from the cursor, while the incoming values are
    		// whatever objects the caller put in, so equals also compares the types. Stored "A"
    		// against incoming "A" is unchanged.
    		Object o1 = entryValues.get(field);
    		Object o2 = values.get(field);
    		if ( o1 != null && o2 != null ) {
    			if ( !o1.equals(o2) )
    				hasChanged = true;
    		} else {
    			// Exactly one side null counts as changed. A stored null author with no incoming
    			// author counts as unchanged.
    			if ( o1 != o2 )
    				hasChanged = true;
    		}
    	}
    	return hasChanged;
    }

	@Override
	public final SQLiteOpenHelper createDbHelper(Context context) {
		if ( databaseHelper == null )
			databaseHelper = new DatabaseHelper(context);
		return databaseHelper;
	}

	@Override
    public final Uri insertInternal(Uri uri, ContentValues initialValues) {
        ContentValues values;
        // has_date is a control flag, not a column. It defaults to true, also for null values, and
        // it is removed from the copy below so that it never reaches the table.
        Boolean hasdate = initialValues != null ? initialValues.getAsBoolean("has_date") : null;
        if ( hasdate == null )
        	hasdate = true;

        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        if ( values.containsKey("has_date") )
        	values.remove("has_date");
        
        int match = URI_MATCHER.match(uri);
        // Every insert path below runs on this one writable database.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (match) {
        case CHANNELS: {
            // Make sure that the fields are all set
            if (values.containsKey("title") == false) {
            	// A missing title is filled with the system's localized "untitled" string.
            	Resources r = Resources.getSystem();
                values.put("title", r.getString(android.R.string.untitled));
            }
            if (values.containsKey("link") == false) {
                values.put("link", "");
            }
            if (values.containsKey("last_update") == false) {
                values.put("last_update", "");
            }
            // Inserting a channel whose title or link already exists returns the existing URI and
            // sends no change notification.
            Long channel_id = findChannelId(db, (String) values.get("title"), (String) values.get("link") );
            Uri channelUri;
            if ( channel_id == null ) {
            	// Passing "title" as the null column hack lets an otherwise empty row still
            	// insert.
            	long rowId = db.insert("rssfeed_channel", "title", values);
                if (rowId < 0)
                	throw new IllegalStateException("could not insert content values: " + values);
                channelUri = ContentUris.withAppendedId(ChannelsTable.CONTENT_URI, rowId);
            	assert(channelUri != null);
            	// A notification is queued only when a new channel row was really created.
            	addPendingNotification(channelUri);
            } else {
            	channelUri = ContentUris.withAppendedId(ChannelsTable.CONTENT_URI, channel_id);
            }
            
            return channelUri;
        }

        case ENTRIES: {
            // Make sure that the fields are all set
            if (values.containsKey("channel_id") == false) {
                // Read back with getAsLong below, which takes an Integer as well as a Long.
                values.put("channel_id", 0);
            }
            if (values.containsKey("title") == false) {
            	Resources r = Resources.getSystem();
                values.put("title", r.getString(android.R.string.untitled));
            }
            if (values.containsKey("description") == false) {
                values.put("description", "");
            }
            if (values.containsKey("summary") == false) {
                values.put("summary", "");
            }
            if (values.containsKey("content") == false) {
                values.put("content", "");
            }
            if (values.containsKey("link") == false) {
                values.put("link", "");
            }
            if (values.containsKey("pubdate") == false) {
                // An entry without a date gets the current time. That is why has_date set to false
                // leaves pubdate out of the title-and-thumb match.
                values.put("pubdate", DateParser.now());
            }
            if (values.containsKey("updated") == false) {
                values.put("updated", "");
            }
            if (values.containsKey("thumb") == false) {
                values.put("thumb", "");
            }
            if (values.containsKey("has_been_read") == false) {
                values.put("has_been_read", false);
            }
            // This is computed after the default above, so an entry that came without "updated"
            // counts as having no update timestamp.
            boolean hasUpdated = !values.get("updated").equals("");
            if (values.containsKey("media_link") == false) {
                values.put("media_link", "");
            }
            if (values.containsKey("guid") == false) {
                values.put("guid", "");
            }
            // last_update is overwritten with the current time whenever it is missing or empty. It
            // is part of the second comparison list below, so a new value causes a database write
            // but no notification.
            if (values.containsKey("last_update") == false || values.get("last_update").equals("")) {
                values.put("last_update", DateParser.now());
            }
            Map<String, String> entryValues = null;
            Long channel_id = values.getAsLong("channel_id");
            String title = (String) values.get("title"); 
            String guid = (String) values.get("guid");
            String thumb = (String) values.get("thumb");
            
            // Matching runs in two stages: first by guid, title and channel, then, only if that
            // finds nothing, by title, thumb, channel and optionally pubdate.
            entryValues = findEntryByGuid(db, channel_id, guid, title);
            if ( entryValues == null ) {
            	String pubdate = (hasdate) ? (String) values.get("pubdate") : null;
            	entryValues = findEntryByTitleAndThumb(db, channel_id, title, pubdate, thumb);
            }
            
            Uri entryUri;
            Long entryId = null;
            if ( entryValues == null ) {
	            try {
	               // The row is inserted first because the thumbnail file name needs its row id.
	               // For row 42 the path recorded is thumbDir/thumb_42.bmp. Only the path is
	               // stored, and no file is written here.
	               long rowId = db.insert("rssfeed_entry", "title", values);
	               if (rowId < 0) {
	            	   throw new IllegalStateException("could not insert content values: " + values);
	               }
    	           entryUri = ContentUris.withAppendedId(ItemsTable.CONTENT_URI, rowId);
	               if ( thumb != null && !thumb.equals("") && thumbDir != null ) {
	            	   if ( !thumbDir.exists() )
	            		   thumbDir.mkdirs();
	            	   String filename = "thumb_" + rowId + ".bmp";
	            	   File thumbPath = new File(thumbDir, filename);
	            	   values.put("_data", thumbPath.getPath());
	               } else
	            	   values.put("_data", "");
	               // This second write stores _data. An entry without a thumb, or with no cache
	               // directory, gets "".
	               db.update("rssfeed_entry", values, "_id" + "=?", new String[]{String.valueOf(rowId)});
	               assert(entryUri != null);
	               addPendingNotification(entryUri);
	               return entryUri;
	            } catch ( Exception e2 ) {
            		// Any failure during insert is swallowed here, and the caller gets null, the
            		// answer for a row that was not inserted.
            		e2.getMessage();
	            }
	            // Reached only after the catch above, so callers get null for a failed insert.
	            entryUri = null;
            } else {
            	String idString = entryValues.get("_id");
            	if ( idString != null )
            		entryId = Long.parseLong(idString);
	            // When the incoming entry carries a non-empty "updated", the stored row is always
	            // overwritten. A notification follows only when the stored "updated" differs; with
	            // "X" stored and "X" incoming the row is written silently.
	            if ( hasUpdated && entryId != null ) {
	            	// if timestamp has changed, unconditionally update the database
	            	String oldUpdated = entryValues.get("updated");
	            	String newUpdated = (String) values.get("updated");
	            	entryUri = ContentUris.withAppendedId(ItemsTable.CONTENT_URI, entryId);
	               	db.update("rssfeed_entry", values, "_id" + "=?", new String[]{String.valueOf(entryId)});
	               	assert(entryUri != null);
	               	if ( oldUpdated != null ) {
	               		if ( oldUpdated.equals(newUpdated) )
	               			assert(true);
	               	}
	            	if ( oldUpdated == null || !oldUpdated.equals(newUpdated) )
	            		addPendingNotification(entryUri);
	            } else {
		            // Reached when the incoming entry has no "updated" value. The first list is
		            // compared first, and the second list is only compared when the first shows no
		            // change.
		            boolean needUpdate = false;
		            // If timestamp hasn't changed but maybe something else has, we'll compare everything not
		            // shown in item lists.
		            boolean listFieldsChanged = hasAnyChanged(entryValues, values, Arrays.asList(new String[]{ 
		            		"title", 
		            		"pubdate", 
		            		"updated",
		            		"thumb",
		            		"media_link"}));
		            if ( listFieldsChanged ) 
		            {
			            needUpdate = true;
		            } else if ( hasAnyChanged(entryValues, values, Arrays.asList(new String[]{ 
		            		"description", 
		            		"summary", 
		            		"content",
		            		"link",
		            		"author",
		            		"last_update"})) )
		            {
		            	needUpdate = true;
		            }
		            // In either case update the database, but only notify of a change
		            // if one of the fields shown in item lists changed.
		            if ( needUpdate ) {
		            	entryUri = ContentUris.withAppendedId(ItemsTable.CONTENT_URI, entryId);
		            	db.update("rssfeed_entry", values, "_id" + "=?", new String[]{String.valueOf(entryId)});
		            	assert(entryUri != null);
		            	if ( listFieldsChanged )
		            		addPendingNotification(entryUri);
		            } else
		            	entryUri = ContentUris.withAppendedId(ItemsTable.CONTENT_URI, entryId);
		            }
            }
            // This is null only when the insert failed and its exception was caught.
            return entryUri;
        }

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
	
    @Override
    public final int updateInternal(Uri uri, ContentValues values, String userWhere,
            String[] whereArgs) {
        // The where clause is built the same way as in deleteInternal.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table;
        String where = userWhere;

        switch (URI_MATCHER.match(uri)) {
            case ENTRIES:
                table = "rssfeed_entry";
                break;

            case ENTRY_ID:
                table = "rssfeed_entry";
                StringBuilder itemIdWhere = new StringBuilder();
                // Segment 1 of entries/7 is "7". A caller selection is wrapped in parentheses, so
                // entries/7 with "has_been_read=0" becomes "_id=7 AND (has_been_read=0)", and an
                // OR in the caller's clause cannot reach other rows.
                itemIdWhere.append("_id").append("=").append(uri.getPathSegments().get(1));
                if (TextUtils.isEmpty(where) == false) {
                    itemIdWhere.append(" AND (").append(userWhere).append(")");
                }
                where = itemIdWhere.toString();
                break;

            case CHANNELS:
                table = "rssfeed_channel";
                break;

            case CHANNEL_ID:
                table = "rssfeed_channel";
                StringBuilder channelIdWhere = new StringBuilder();
                channelIdWhere.append("_id").append("=").append(uri.getPathSegments().get(1));
                if (TextUtils.isEmpty(where) == false) {
                    channelIdWhere.append(" AND (").append(userWhere).append(")");
                }
                where = channelIdWhere.toString();
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        int result = db.update(table, values, where, whereArgs);
        // The URI is notified whatever the row count, including when no rows changed.
        addPendingNotification(uri);
        return result;
    }

    @Override
    public final int deleteInternal(Uri uri, String userWhere, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table;
        String where = userWhere;

        switch (URI_MATCHER.match(uri)) {
            case ENTRIES:
                table = "rssfeed_entry";
                break;

            case ENTRY_ID:
                table = "rssfeed_entry";
                StringBuilder moreRestricted = new StringBuilder();
                moreRestricted.append("_id").append("=").append(uri.getPathSegments().get(1));
                if (TextUtils.isEmpty(where) == false) {
                    moreRestricted.append(" AND (").append(userWhere).append(")");
                }
                where = moreRestricted.toString();
                break;

            case CHANNELS:
                table = "rssfeed_channel";
                break;

            case CHANNEL_ID:
                table = "rssfeed_channel";
                StringBuilder channelIdWhere = new StringBuilder();
                channelIdWhere.append("_id").append("=").append(uri.getPathSegments().get(1));
                if (TextUtils.isEmpty(where) == false) {
                    channelIdWhere.append(" AND (").append(userWhere).append(")");
                }
                where = channelIdWhere.toString();
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Only the matched table is changed. Deleting a channel row leaves its entries and their
        // thumbnail files in place.
        int result = db.delete(table, where, whereArgs);
        // As in updateInternal, the notification is queued even when no row was deleted.
        addPendingNotification(uri);
        return result;
    }

    /**
     * The per-channel entry list reports the same directory type as the full entry list. URIs
     * without a case here, such as channels/#/icon, throw.
     */
    @Override
    public String getType(Uri uri) {
        int match = URI_MATCHER.match(uri);
        switch (match) {
        case CHANNELS:
            return "vnd.android.cursor.dir/vnd.mivorio.rssfeed.channel";
        case CHANNEL_ID:
            return "vnd.android.cursor.item/vnd.mivorio.rssfeed.channel";
        case ENTRIES:
            return "vnd.android.cursor.dir/vnd.mivorio.rssfeed.entry";
        case ENTRIES_FOR_CHANNEL_ID:
            return "vnd.android.cursor.dir/vnd.mivorio.rssfeed.entry";
        case ENTRY_ID:
            return "vnd.android.cursor.item/vnd.mivorio.rssfeed.entry";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
    		throws FileNotFoundException {
        int match = URI_MATCHER.match(uri);
        // Only single entry URIs have a _data column to open. Any other URI is rejected before a
        // file lookup.
        if ( match != ENTRY_ID )
        	throw new IllegalArgumentException("openFile only supported for entry id");
        try {
        	// openFileHelper reads the _data column of the row for this URI and opens the path it
        	// finds there. A missing file is rethrown as a new FileNotFoundException with no
        	// message.
        	return openFileHelper(uri, mode);
        } catch (FileNotFoundException e) {
        	throw new FileNotFoundException();
        }
    }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String finalSortOrder = null;
        switch (URI_MATCHER.match(uri)) {
        case CHANNELS:
            qb.setTables("rssfeed_channel");
            qb.setProjectionMap(CHANNEL_PROJECTION_MAP);
            break;

        case CHANNEL_ID:
            qb.setTables("rssfeed_channel");
            // SQLiteQueryBuilder joins this id filter and the caller's selection with AND, so the
            // result stays limited to one row.
            qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
            break;
            
        case ENTRIES:
            qb.setTables("rssfeed_entry");
            qb.setProjectionMap(ENTRY_PROJECTION_MAP);
            finalSortOrder = "pubdate" + " DESC";
            break;

        case ENTRY_ID:
            qb.setTables("rssfeed_entry");
            qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
            break;

        case ENTRIES_FOR_CHANNEL_ID:
            qb.setTables("rssfeed_entry");
            qb.appendWhere("channel_id" + "=" + uri.getPathSegments().get(1));
            qb.setProjectionMap(ENTRY_PROJECTION_MAP);
            finalSortOrder = "pubdate" + " DESC";
            
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A non-empty caller sort order replaces the default pubdate-descending order of the entry
        // lists.
        if (TextUtils.isEmpty(sortOrder) == false) {
            finalSortOrder = sortOrder;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, finalSortOrder);
        ContentResolver cr = getContext().getContentResolver();
        // Registers the cursor on the requested URI so that change notifications for that URI
        // reach it.
        c.setNotificationUri(cr, uri);
        return c;
	}

}
