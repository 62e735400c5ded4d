package com.mivorio.dev836041.app1047480;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Base provider that wraps every change in a transaction and sends change notifications only after
 * the transaction ends. Subclasses implement the *Internal methods and call
 * addPendingNotification.
 */
public abstract class SQLiteContentProvider extends ContentProvider {
	
	  /**
	   * Set in onCreate, so onCreate must have run before any other method is used.
	   */
	  SQLiteOpenHelper dbHelper;
	  /**
	   * Reassigned by every mutating entry point, so it holds the most recently opened writable
	   * database.
	   */
	  protected SQLiteDatabase database;
	  
	  /** Maximum number of operations allowed in a batch between yield points */
	  private static final int MAX_OPERATIONS_PER_YIELD_POINT = 500;

	  /** Maximum time to hold a yield point open, in ms */
	  private static final long MAX_YIELD_POINT_TIME = 4 * 1000;	
	  
	  /**
	   * Set of notifications pending transmission at the end of the transaction.
	   */
	  private Set<Uri> pendingNotifications;
	  
	  /**
	   * Whether the current thread is inside applyBatch.
	   */
	  private final ThreadLocal<Boolean> inBatch = new ThreadLocal<Boolean>();
	  
	  /**
	   * Runs all inserts in a single transaction.
	   * 
	   * @see android.content.ContentProvider#bulkInsert(android.net.Uri, android.content.ContentValues[])
	   */
	  @Override
	  public int bulkInsert(Uri uri, ContentValues[] values) {
	    // The count is values.length no matter what insertInternal returns; an empty array commits
	    // an empty transaction and returns 0.
	    int result = values.length;
	    database = dbHelper.getWritableDatabase();
	    database.beginTransaction();
	    try {
	      for (ContentValues contentValues : values) {
	        insertInternal(uri, contentValues);
	        // Lets other threads use the database between rows. The transaction still commits or
	        // rolls back as a whole.
	        database.yieldIfContendedSafely();
	      }
	      database.setTransactionSuccessful();
	    } finally {
	      database.endTransaction();
	    }
	    // Runs after endTransaction, so observers are notified only once the data has been
	    // committed.
	    notifyPendingChanges();
	    return result;
	  }
	  
	  /**
	   * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String,
	   * java.lang.String[])
	   */
	  @Override
	  public int delete(Uri uri, String selection, String[] selectionArgs) {
	    int count;
	    // Inside applyBatch the batch's transaction and notification flush already apply, so this
	    // skips both.
	    if (!isInBatch()) {
	      database = dbHelper.getWritableDatabase();
	      database.beginTransaction();
	      try {
	        count = deleteInternal(uri, selection, selectionArgs);
	        database.setTransactionSuccessful();
	      } finally {
	        database.endTransaction();
	      }
	      notifyPendingChanges();
	    } else {
	      count = deleteInternal(uri, selection, selectionArgs);
	    }
	    return count;
	  }
	  
	  /**
	   * Override to ensure that database mutations executed outside of applyBatch get a
	   * transaction started and committed.
	   * 
	   * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	   */
	  @Override
	  public Uri insert(Uri uri, ContentValues values) {
	    Uri result;
	    if (!isInBatch()) {
	      database = dbHelper.getWritableDatabase();
	      database.beginTransaction();
	      try {
	        result = insertInternal(uri, values);
	        database.setTransactionSuccessful();
	      } finally {
	        database.endTransaction();
	      }
	      notifyPendingChanges();
	    } else {
	      result = insertInternal(uri, values);
	    }
	    return result;
	  }
	  
	  private boolean isInBatch() {
		    // Null means this thread has never entered applyBatch, which counts as not in a batch.
		    return inBatch.get() != null && inBatch.get().booleanValue();
	  }
		  
	  /**
	   * Override to set up the database helper and the notification collection.
	   * 
	   * @see android.content.ContentProvider#onCreate()
	   */
	  @Override
	  public boolean onCreate() {
	    dbHelper = createDbHelper(getContext());
	    // Must exist before any mutation, because addPendingNotification synchronizes on it.
	    pendingNotifications = new HashSet<Uri>();
	    return true;
	  }
	  
	  @Override
	  public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
	      throws OperationApplicationException {
	    database = dbHelper.getWritableDatabase();
	    database.beginTransaction();	
	    try {
	      // Set inside the try so that the finally block always clears it, even when an operation
	      // throws.
	      inBatch.set(true);
	      int numOperations = operations.size();
	      ContentProviderResult[] results = new ContentProviderResult[numOperations];
	      int opSinceYieldPoint = 0;
	      int backRefOffset = 0;
	      for (int ii = 0; ii < numOperations; ii++) {
	        // The counter is incremented before the check, so the 500th operation without a yield
	        // point already throws. At most 499 operations can run between yields.
	        if (++opSinceYieldPoint >= MAX_OPERATIONS_PER_YIELD_POINT) {
	          throw new OperationApplicationException(
	              "Too many content provider operations between yield points. "
	                  + "The maximum number of operations per yield point is "
	                  + MAX_OPERATIONS_PER_YIELD_POINT,
	              backRefOffset);
	        }
	        ContentProviderOperation operation = operations.get(ii);
	        operation.getUri();
	        // Yield the transaction where the operation allows it, counting successful yields.
	        if (ii > 0 && operation.isYieldAllowed()) {	        	
	          if (database.yieldIfContendedSafely(MAX_YIELD_POINT_TIME)) {
	            // Each successful yield commits the work so far, and the count is passed as the
	            // back-reference offset when the exception is thrown.
	            backRefOffset++;
	          }
	          // Start a new count between yield points
	          opSinceYieldPoint = 0;
	        }	        	        	        
	        // Passing results lets an operation read back-references to results of earlier
	        // operations in the same batch.
	        results[ii] = operation.apply(this, results, ii);
	      }
	      database.setTransactionSuccessful();
	      return results;
	    } finally {
	      // Cleared before endTransaction, so single-call mutations made from this thread
	      // afterwards open their own transactions again.
	      inBatch.set(false);
	      database.endTransaction();
	      // Inside finally, so queued notifications are sent even when the batch fails and is
	      // rolled back.
	      notifyPendingChanges();
	    }
	  }

	  /**
	   * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues,
	   * java.lang.String, java.lang.String[])
	   */
	  @Override
	  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
	    int count;
	    if (!isInBatch()) {
	      database = dbHelper.getWritableDatabase();
	      database.beginTransaction();
	      try {
	        count = updateInternal(uri, values, selection, selectionArgs);
	        database.setTransactionSuccessful();
	      } finally {
	        database.endTransaction();
	      }
	      notifyPendingChanges();
	    } else {
	      count = updateInternal(uri, values, selection, selectionArgs);
	    }
	    return count;
	  }
	  
	  /**
	   * The equivalent of the {@link #update} method that subclasses implement instead of
	   * {@link #update}.  Transactions are handled by the surrounding
	   * method.
	   *
	   * @param uri the row to update
	   * @param values a set of column_name/value pairs to update in the database.
	   * @param selection an optional filter to match rows to update.
	   * @param selectionArgs the question-marks are replaced from left to right in the selection using these values
	   * @return the number of rows impacted by the update
	   */
	  public abstract int updateInternal(
	      Uri uri, ContentValues values, String selection, String[] selectionArgs);

	  /**
	   * The equivalent of the {@link #delete} method that subclasses implement instead of
	   * {@link #delete}.  Transactions are handled by the surrounding
	   * method.
	   *
	   * @param uri the row to delete from
	   * @param selection an optional filter to match rows to delete.
	   * @param selectionArgs the question-marks are replaced from left to right in the selection using these values
	   * @return the number of rows impacted by the delete
	   */
	  public abstract int deleteInternal(Uri uri, String selection, String[] selectionArgs);
	  
	  /**
	   * Return the helper instance for the database
	   *
	   * @see android.database.sqlite.SQLiteOpenHelper
	   * @return the helper for the database.
	   */
	  public abstract SQLiteOpenHelper createDbHelper(Context context);
	  
	  /**
	   * The equivalent of the {@link #insert} method that subclasses implement instead of
	   * {@link #insert}.  Transactions are handled by the surrounding
	   * method.
	   *
	   * @param uri the row to insert into
	   * @param values the set of column_name/value pairs to add to the database.
	   * @return the Uri of the inserted row
	   */
	  public abstract Uri insertInternal(Uri uri, ContentValues values);
	  
	  /**
	   * Add a notification to the queue for transmission at the end of the transaction. Duplicate
	   * Uris are ignored.
	   *
	   * @param uri the notification to add
	   */
	  protected final void addPendingNotification(Uri uri) {
	    // Synchronized because a Set ignores duplicates but is not thread-safe, and several
	    // threads may queue notifications at once.
	    synchronized (pendingNotifications) {
	      pendingNotifications.add(uri);
	    }
	  }
	  
	  /**
	   * Notify all pending change Uris.
	   */
	  private void notifyPendingChanges() {
	    Set<Uri> localNotifications;
	    synchronized (pendingNotifications) {
	      // Copies the set and clears it under the lock, then notifies outside the lock so that
	      // addPendingNotification is not blocked.
	      localNotifications = new HashSet<Uri>(pendingNotifications);
	      pendingNotifications.clear();
	    }
	    ContentResolver resolver = getContext().getContentResolver();
	    for (Uri notification : localNotifications) {
	      // false means the change is not synced to the network.
	      resolver.notifyChange(notification, null, false);
	    }
	  }

}
