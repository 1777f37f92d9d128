/*
 * Exposes the three tables of YJXDatabaseHelper through a ContentProvider. A UriMatcher maps each
 * table URI to its table, and writes run inside a per-thread YJXTransaction. Public insert, update
 * and delete each open or reuse the thread's transaction, call the matching *InTransaction method,
 * mark it dirty when rows changed and successful, then end it. bulkInsert and applyBatch open a
 * batch transaction that those nested calls reuse, yielding the database to other threads at set
 * points. Queries skip the transaction and go through SQLiteQueryBuilder with a per-table
 * projection map, and each write that changes rows sends a ContentResolver change notice.
 */
package com.fenbetor.youjiaxing.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.fenbetor.youjiaxing.database.YJXDatabaseHelper.CarViolationColumns;
import com.fenbetor.youjiaxing.database.YJXDatabaseHelper.MessageColumns;
import com.fenbetor.youjiaxing.database.YJXDatabaseHelper.Tables;
import com.fenbetor.youjiaxing.database.YJXDatabaseHelper.UserColumns;

import java.util.ArrayList;
import java.util.HashMap;

public class YJXProvider extends ContentProvider implements SQLiteTransactionListener{

    static final String YJX_DB_TAG = "youjiaxing";

    public static final String AUTHORITY = "com.fenbetor.youjiaxing";

    /**
     * Match codes returned by sUriMatcher and switched on by every insert, update, delete and
     * query method. A URI that matches none gives UriMatcher.NO_MATCH, which falls through each
     * switch.
     */
    private static final int USER = 1001;
    private static final int CAR_VIOLATION = 1002;
    private static final int MESSAGE = 1003;

    /**
     * NO_MATCH is the code for the root node, so any URI that fits no registered pattern yields
     * -1.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String TAG = "YJXProvider";

    private YJXDatabaseHelper mDbHelper;

    /**
     * Holds the calling thread's current transaction. This lets a nested insert inside bulkInsert
     * or applyBatch find and join the outer transaction, while calls on other threads each get
     * their own.
     */
    private final ThreadLocal<YJXTransaction> mTransactionHolder = new ThreadLocal<YJXTransaction>();

    /**
     * Each entry maps a column name a caller may request to itself. SQLiteQueryBuilder therefore
     * accepts exactly these columns for the table and uses them all when the projection is null.
     */
    private static HashMap<String,String> sUserProjectionMap;
    private static HashMap<String,String> sCarViolationProjectionMap;
    private static HashMap<String,String> sMessageProjectionMap;

    static {
        // Only table paths are registered, with no /# row pattern. A row URI such as the one
        // insert returns therefore matches nothing here.
        sUriMatcher.addURI(AUTHORITY, "youjiaxing/user", USER);
        sUriMatcher.addURI(AUTHORITY, "youjiaxing/car_violation", CAR_VIOLATION);
        sUriMatcher.addURI(AUTHORITY, "youjiaxing/message", MESSAGE);

        sUserProjectionMap = new HashMap<String,String>();
        sUserProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
        sUserProjectionMap.put(UserColumns.USER_ID,UserColumns.USER_ID);
        sUserProjectionMap.put(UserColumns.USER_NAME,UserColumns.USER_NAME);
        sUserProjectionMap.put(UserColumns.USER_CARD,UserColumns.USER_CARD);
        sUserProjectionMap.put(UserColumns.USER_CARS,UserColumns.USER_CARS);
        sUserProjectionMap.put(UserColumns.USER_AUTH_CODE,UserColumns.USER_AUTH_CODE);
        sUserProjectionMap.put(UserColumns.USER_DRIVER_NUMBER,UserColumns.USER_DRIVER_NUMBER);
        sUserProjectionMap.put(UserColumns.USER_NICKNAME,UserColumns.USER_NICKNAME);
        sUserProjectionMap.put(UserColumns.USER_PHOTO,UserColumns.USER_PHOTO);
        sUserProjectionMap.put(UserColumns.USER_AREA,UserColumns.USER_AREA);
        sUserProjectionMap.put(UserColumns.USER_SEX,UserColumns.USER_SEX);
        sUserProjectionMap.put(UserColumns.USER_MOBILE,UserColumns.USER_MOBILE);
        sUserProjectionMap.put(UserColumns.USER_CREATEDGROUPIDS,UserColumns.USER_CREATEDGROUPIDS);
        sUserProjectionMap.put(UserColumns.USER_GROUPIDS,UserColumns.USER_GROUPIDS);
        sUserProjectionMap.put(UserColumns.USER_POINTS,UserColumns.USER_POINTS);
        sUserProjectionMap.put(UserColumns.USER_GOLD,UserColumns.USER_GOLD);
        sUserProjectionMap.put(UserColumns.USER_LEVELNAME,UserColumns.USER_LEVELNAME);
        sUserProjectionMap.put(UserColumns.USER_LEVEL,UserColumns.USER_LEVEL);
        sUserProjectionMap.put(UserColumns.USER_ADDTIME,UserColumns.USER_ADDTIME);
        sUserProjectionMap.put(UserColumns.USER_FOCUS_COUNT,UserColumns.USER_FOCUS_COUNT);
        sUserProjectionMap.put(UserColumns.USER_FOLLOW_COUNT,UserColumns.USER_FOLLOW_COUNT);
        sUserProjectionMap.put(UserColumns.USER_PUBLISH_TOPIC_COUNT,UserColumns.USER_PUBLISH_TOPIC_COUNT);
        sUserProjectionMap.put(UserColumns.USER_REPLY_TOPIC_COUNT,UserColumns.USER_REPLY_TOPIC_COUNT);
        sUserProjectionMap.put(UserColumns.USER_COLLECTION_COUNT,UserColumns.USER_COLLECTION_COUNT);
        sUserProjectionMap.put(UserColumns.USER_EM_ID,UserColumns.USER_EM_ID);
        sUserProjectionMap.put(UserColumns.USER_LOGIN_TAG,UserColumns.USER_LOGIN_TAG);


        sCarViolationProjectionMap = new HashMap<String,String>();
        sCarViolationProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
        sCarViolationProjectionMap.put(CarViolationColumns.USER_ID,CarViolationColumns.USER_ID);
        sCarViolationProjectionMap.put(CarViolationColumns.CAR_NUMBER,CarViolationColumns.CAR_NUMBER);
        sCarViolationProjectionMap.put(CarViolationColumns.CAR_ENGINE_NUMBER,CarViolationColumns.CAR_ENGINE_NUMBER);
        sCarViolationProjectionMap.put(CarViolationColumns.WFTS,CarViolationColumns.WFTS);
        sCarViolationProjectionMap.put(CarViolationColumns.WFJF,CarViolationColumns.WFJF);
        sCarViolationProjectionMap.put(CarViolationColumns.FKJE,CarViolationColumns.FKJE);


        sMessageProjectionMap = new HashMap<String,String>();
        sMessageProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_ID,MessageColumns.MESSAGE_ID);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_FROM_ID,MessageColumns.MESSAGE_FROM_ID);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_FROM_NAME,MessageColumns.MESSAGE_FROM_NAME);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_TO_ID,MessageColumns.MESSAGE_TO_ID);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_TO_NAME,MessageColumns.MESSAGE_TO_NAME);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_ACTION,MessageColumns.MESSAGE_ACTION);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_TYPE,MessageColumns.MESSAGE_TYPE);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_TIME,MessageColumns.MESSAGE_TIME);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_GROUP_ID,MessageColumns.MESSAGE_GROUP_ID);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_GROUP_NAME,MessageColumns.MESSAGE_GROUP_NAME);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_POST_ID,MessageColumns.MESSAGE_POST_ID);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_TOPIC_ID,MessageColumns.MESSAGE_TOPIC_ID);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_TOPIC_NAME,MessageColumns.MESSAGE_TOPIC_NAME);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_STATUS,MessageColumns.MESSAGE_STATUS);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_CONTENT,MessageColumns.MESSAGE_CONTENT);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_TOPIC_CONTENT,MessageColumns.MESSAGE_TOPIC_CONTENT);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_TOPIC_REPLY_LAYER,MessageColumns.MESSAGE_TOPIC_REPLY_LAYER);
        sMessageProjectionMap.put(MessageColumns.MESSAGE_GROUP_INVENT_STATE,MessageColumns.MESSAGE_GROUP_INVENT_STATE);

    }

    /**
     * bulkInsert tries to yield after every 500 inserts. A yield that happens waits
     * SLEEP_AFTER_YIELD_DELAY milliseconds, and applyBatch rejects runs of operations between
     * yield points that reach MAX_OPERATIONS_PER_YIELD_POINT.
     */
    private static final int BULK_INSERTS_PER_YIELD_POINT = 500;
    protected static final int SLEEP_AFTER_YIELD_DELAY = 4000;
    private static final int MAX_OPERATIONS_PER_YIELD_POINT = 500;

    public YJXProvider() {
    }

    private boolean initialize() {
        mDbHelper = new YJXDatabaseHelper(getContext());
        return true;
    }

    @Override
    public boolean onCreate() {
        // A RuntimeException from initialize is swallowed and reported as false, leaving mDbHelper
        // null. Building the helper does not open the database file; that waits for the first
        // getReadableDatabase or getWritableDatabase call.
        boolean success = false;
        try {
            success = initialize();
        } catch (java.lang.RuntimeException e) {
        }

        return success;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * Inserts a row into the table that the uri points to.
     * @param uri the table to insert into
     * @throws SQLException if no row was inserted
     */
    protected Uri insertInTransaction(Uri uri, ContentValues values){

        // id stays -1 when the URI matches no table. SQLiteDatabase.insert also returns -1 when
        // the insert fails, so both cases end in the SQLException below.
        long id = -1;
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case USER:
                id = db.insert(Tables.USER, null, values);
                break;
            case CAR_VIOLATION:
                id = db.insert(Tables.CAR_VIOLATION, null, values);
                break;
            case MESSAGE:
                id = db.insert(Tables.MESSAGE, null, values);
                break;
        }

        Log.d(TAG, "id--insert"+id);

        // Since _id is INTEGER PRIMARY KEY, id is that column's value. For example, id 7 on the
        // user table URI gives the same URI ending in /7, and the change notice is sent on that
        // row URI.
        if (id > 0) {
            Uri rowUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }else{
            throw new SQLException("Failed to insert row into" + uri);
        }

    }

    /**
     * Updates existing rows using the passed in info
     * @param uri the table whose rows are updated
     */
    protected int updateInTransaction(Uri uri, ContentValues values, String selection,
                        String[] selectionArgs) {

        // -1 is kept for an unmatched URI, so callers can tell it apart from 0 rows updated. A
        // null selection updates every row of the table.
        int count = -1;
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case USER:
                count = db.update(Tables.USER, values, selection, selectionArgs);
                break;
            case CAR_VIOLATION:
                count = db.update(Tables.CAR_VIOLATION, values, selection, selectionArgs);
                break;
            case MESSAGE:
                count = db.update(Tables.MESSAGE, values, selection, selectionArgs);
                break;
        }


        if (count > 0) {
            // The change notice goes out on the table's URI, as the rows are named by the selection.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * delete records from the database.
     * @param uri the table whose rows are deleted
     */
    protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs){

        // As in update, -1 means the URI matched no table, and a null selection deletes every row.
        int count = -1;
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case USER:
                count = db.delete(Tables.USER, selection, selectionArgs);
                break;
            case CAR_VIOLATION:
                count = db.delete(Tables.CAR_VIOLATION, selection, selectionArgs);
                break;
            case MESSAGE:
                count = db.delete(Tables.MESSAGE, selection, selectionArgs);
                break;
        }

        if (count > 0) {
            // As in update, the change notice goes out on the table's URI.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    /**
     * Query the database.
     * @param uri the table to query
     * @param projection The list of columns to put into the cursor. If
     * null all columns are included.
     * @param selection A selection criteria to apply when filtering rows.
     * If null then all rows are included.
     * @param selectionArgs You may include ?s in selection, which will be
     * replaced by the values from selectionArgs, in order that they appear
     * in the selection. The values will be bound as Strings.
     * @param sortOrder How the rows in the cursor should be sorted.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();


        Log.d(TAG, "sUriMatcher.match(uri)"+uri.toString());
        Log.d(TAG, "sUriMatcher.match(uri)"+sUriMatcher.match(uri));
        // An unmatched URI sets neither a table nor a projection map on the builder, so the query
        // below has no table to read from.
        switch (sUriMatcher.match(uri))
        {

            case USER:
                qb.setTables(Tables.USER);
                // With a projection map set, the builder rejects requested columns that are not
                // keys in the map, and expands a null projection to every mapped column.
                qb.setProjectionMap(sUserProjectionMap);
                break;
            case CAR_VIOLATION:
                qb.setTables(Tables.CAR_VIOLATION);
                qb.setProjectionMap(sCarViolationProjectionMap);
                break;
            case MESSAGE:
                qb.setTables(Tables.MESSAGE);
                qb.setProjectionMap(sMessageProjectionMap);
                break;
        }
        Log.d(TAG, "selection"+selection);
        Log.d(TAG, "sortOrder"+sortOrder);
        // No GROUP BY or HAVING is used, and selectionArgs replace the ?s in selection as bound
        // strings. The read-only database is used here, outside any YJXTransaction.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Setting the notification URI to the table URI lets this cursor hear the notifyChange
        // calls that update and delete send for the same table URI.
        if (c != null)
        {
            // get the context content resolver to set the notification on the cursor
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        Log.d(TAG, "c.getcount()"+c.getCount());
        return c;
    }

    /**
     * Inserts a row inside a transaction.
     * @param uri the table to insert into
     * @return A uri to the newly created row.
     * @throws SQLException if no row was inserted
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Uri result = null;
        // Joins the thread's transaction if one exists, as inside bulkInsert or applyBatch;
        // otherwise it starts a non-batch one for endTransaction(false) to finish. If
        // insertInTransaction throws SQLException, markSuccessful is skipped and control goes
        // straight to endTransaction.
        final YJXTransaction transaction = startTransaction(false);

        try {
            result = insertInTransaction(uri, values);
            if (result != null) {
                transaction.markDirty();
            }
            transaction.markSuccessful(false);
        } finally {
            endTransaction(false);
        }

        return result;
    }

    /**
     * delete records from the database.
     * @param uri the table whose rows are deleted
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count = -1;
        // Same pattern as insert. Dirty is marked only when rows were deleted, and -1 from an
        // unmatched URI is passed back unchanged.
        final YJXTransaction transaction = startTransaction(false);

        try {
            count = deleteInTransaction(uri, selection, selectionArgs);
            if (count > 0) {
                transaction.markDirty();
            }
            transaction.markSuccessful(false);
        } finally {
            endTransaction(false);
        }

        return count;
    }


    /**
     * Updates existing rows using the passed in info
     * @param uri the table whose rows are updated
     * @return count of rows updated, -1 if the uri matches no table
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        int count = -1;
        // Same pattern as delete, returning the row count from updateInTransaction, or -1 for an
        // unmatched URI.
        final YJXTransaction transaction = startTransaction(false);

        try {
            count = updateInTransaction(uri, values, selection, selectionArgs);
            if (count > 0) {
                transaction.markDirty();
            }
            transaction.markSuccessful(false);
        } finally {
            endTransaction(false);
        }

        return count;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Starts the batch transaction that each insert call below joins through the thread-local
        // holder. If this thread already holds a transaction, as under applyBatch, that one is
        // reused instead.
        final YJXTransaction transaction = startTransaction(true);
        final int numValues = values.length;
        try {
            int opCount = 0;
            for (int i = 0; i < numValues; i++) {
                // A failed insert throws SQLException out of the loop, skipping markSuccessful. So
                // reaching the return below means every value was inserted.
                insert(uri, values[i]);

                // opCount counts inserts since the last yield attempt. With 1200 values, yields
                // are tried after the 500th and 1000th inserts, and the count restarts whether or
                // not the database actually yielded.
                if (++opCount >= BULK_INSERTS_PER_YIELD_POINT) {
                    opCount = 0;
                    try {
                        yield(transaction);
                    } catch (RuntimeException re) {
                        // The failed yield is recorded on the transaction before the exception is
                        // rethrown. The finally block still runs endTransaction(true).
                        transaction.markYieldFailed();
                        throw re;
                    }
                }
            }
            transaction.markSuccessful(true);
        } finally {
            endTransaction(true);
        }
        // Returns the number of values passed in rather than a count read from the database.
        return numValues;
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onCommit() {
        Log.d(TAG,"onCommit");
    }

    @Override
    public void onRollback() {
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        int ypCount = 0;
        int opCount = 0;
        Log.d(TAG,"applyBatch");
        // Opens or joins a batch transaction; each operation's apply call below reaches this
        // provider's insert, update or delete, which join it.
        final YJXTransaction transaction = startTransaction(true);
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // opCount is incremented before the check, so with no yield-allowed operations,
                // indices 0 to 498 bring it to 499 and index 499 makes it 500 and throws. The
                // reset on a yield-allowed operation comes after this check, so at most 499
                // operations run between resets. ypCount goes with the exception as the number of
                // yields that succeeded.
                if (++opCount >= MAX_OPERATIONS_PER_YIELD_POINT) {
                    throw new OperationApplicationException(
                            "Too many content provider operations between yield points. "
                                    + "The maximum number of operations per yield point is "
                                    + MAX_OPERATIONS_PER_YIELD_POINT, ypCount);
                }
                final ContentProviderOperation operation = operations.get(i);
                // The first operation never yields even if it allows it. Any later yield-allowed
                // operation resets opCount, but ypCount rises only when the database really
                // yielded.
                if (i > 0 && operation.isYieldAllowed()) {
                    opCount = 0;
                    boolean yielded = false;
                    try {
                        yielded = yield(transaction);
                    } catch (RuntimeException re) {
                        transaction.markYieldFailed();
                        throw re;
                    }
                    if (yielded) {
                        ypCount++;
                    }
                }
                // Passing the results so far lets an operation use back references to values
                // produced by earlier operations in the same batch.
                results[i] = operation.apply(this, results, i);
            }
            transaction.markSuccessful(true);
            return results;
        } finally {
            endTransaction(true);
        }
    }

    /**
     * Lets other threads use the database if it is contended; returns whether it yielded.
     */
    protected boolean yield(YJXTransaction transaction) {
        // When a database is registered under YJX_DB_TAG, SQLiteDatabase.yieldIfContendedSafely
        // ends the transaction only if another thread is waiting for the database. It commits the
        // work done so far, sleeps SLEEP_AFTER_YIELD_DELAY ms, begins a new transaction and
        // returns true; with no database, the result is false.
        final SQLiteDatabase db = transaction.getDbForTag(YJX_DB_TAG);
        return db != null && db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY);
    }

    private YJXTransaction startTransaction(boolean callerIsBatch) {
        // Only the outermost call on a thread creates a transaction, recording whether it came
        // from a batch. It starts that transaction on the writable database under YJX_DB_TAG, with
        // this provider passed as the SQLiteTransactionListener. When mDbHelper is null, as after
        // a failed onCreate, the transaction is stored without being started on any database.
        YJXTransaction transaction = mTransactionHolder.get();
        if (transaction == null) {
            transaction = new YJXTransaction(callerIsBatch);
            if (mDbHelper != null) {
                transaction.startTransactionForDb(mDbHelper.getWritableDatabase(),YJX_DB_TAG,this);
            }
            mTransactionHolder.set(transaction);
        }
        return transaction;
    }

    private void endTransaction(boolean callerIsBatch) {
        final YJXTransaction transaction = mTransactionHolder.get();
        // Finishes only when the thread holds a transaction and either that transaction does not
        // report isBatch() or the caller is itself a batch. Thus a nested insert, update or delete
        // ending with false leaves a batch transaction open for bulkInsert or applyBatch to
        // finish.
        if (transaction != null && (!transaction.isBatch() || callerIsBatch)) {
            try {
                if (transaction.isDirty()) {

                }
                transaction.finish(callerIsBatch);
            } finally {
                // Cleared in finally, so the next call on this thread starts a new transaction
                // even if finish throws.
                mTransactionHolder.set(null);
            }
        }
    }
}
