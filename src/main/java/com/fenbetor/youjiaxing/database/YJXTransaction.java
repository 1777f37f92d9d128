package com.fenbetor.youjiaxing.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The database transactions YJXProvider holds open on one thread. A batch transaction (bulkInsert,
 * applyBatch) is marked successful and finished only by its batch owner, so the single inserts,
 * updates and deletes it makes on the way join it instead of committing on their own.
 */
public class YJXTransaction {

    /**
     * Fixed at construction; decides who may mark and finish.
     */
    private final boolean mBatch;
    /** Open databases by tag, in the order their transactions began. */
    private final Map<String, SQLiteDatabase> mDatabases = new LinkedHashMap<String, SQLiteDatabase>();
    /**
     * Stays true once set; nothing here clears it.
     */
    private boolean mDirty;
    private boolean mYieldFailed;

    public YJXTransaction(boolean batch) {
        mBatch = batch;
    }

    public boolean isBatch() {
        return mBatch;
    }

    public boolean isDirty() {
        return mDirty;
    }

    /** Records that the transaction changed data. */
    public void markDirty() {
        mDirty = true;
    }

    /**
     * Records that yielding the database failed; the transaction may then no longer be held by
     * this thread, and finish must not end it.
     */
    public void markYieldFailed() {
        mYieldFailed = true;
    }

    /**
     * Begins a transaction on the database and keeps it under the tag, unless one is already kept
     * there.
     */
    public void startTransactionForDb(SQLiteDatabase db, String tag, SQLiteTransactionListener listener) {
        // A second call with the same tag keeps the first transaction; its db and listener are
        // ignored.
        if (!mDatabases.containsKey(tag)) {
            if (listener != null) {
                db.beginTransactionWithListener(listener);
            } else {
                db.beginTransaction();
            }
            // Stored only after begin returns, so a begin that throws leaves nothing to end.
            mDatabases.put(tag, db);
        }
    }

    public SQLiteDatabase getDbForTag(String tag) {
        return mDatabases.get(tag);
    }

    /**
     * Marks every open database transaction successful, unless this is a batch transaction and the
     * caller is not the batch owner.
     */
    public void markSuccessful(boolean callerIsBatch) {
        // In a non-batch transaction every caller may mark it.
        if (!mBatch || callerIsBatch) {
            for (SQLiteDatabase db : mDatabases.values()) {
                db.setTransactionSuccessful();
            }
        }
    }

    /**
     * Ends every open database transaction (committing those marked successful, rolling back the
     * rest), newest first, unless this is a batch transaction and the caller is not its owner.
     */
    public void finish(boolean callerIsBatch) {
        if (mBatch && !callerIsBatch) {
            return;
        }
        List<SQLiteDatabase> dbs = new ArrayList<SQLiteDatabase>(mDatabases.values());
        // Cleared before ending, so a second finish call ends nothing.
        mDatabases.clear();
        // Reverse of the begin order the LinkedHashMap keeps: last begun, first ended.
        for (int i = dbs.size() - 1; i >= 0; i--) {
            SQLiteDatabase db = dbs.get(i);
            // After a failed yield the thread may have lost the transaction; ending it would throw.
            if (mYieldFailed && !db.isDbLockedByCurrentThread()) {
                continue;
            }
            db.endTransaction();
        }
    }
}
