/*
 * Stores one traffic-violation record per user and plate number through the app's content
 * provider. CarViolation objects map to and from ContentValues and cursor rows under the same six
 * column names. addCarViolation is an upsert: it first reads by (user_id, car_number) with
 * getCarViolation, then either updates that row or inserts a new one. Deletes go by plate number
 * alone or clear the whole table.
 */
package com.fenbetor.youjiaxing.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.renvetra.net.model.CarViolation;

import com.fenbetor.youjiaxing.database.YJXDatabaseHelper;

public class CarViolationDao {

    /**
     * Used only to reach the ContentResolver; every operation here goes through it.
     */
    private Context mContext;

    public CarViolationDao(Context context) {
        this.mContext = context;
    }

    public void addCarViolation(CarViolation carViolation) {
        // A query that throws also yields null here, so a lookup failure leads to an insert rather
        // than an update.
        if (getCarViolation(carViolation.getUserId(), carViolation.getCarNumber()) != null) {
            updateCarViolation(carViolation);
        } else {
            mContext.getContentResolver().insert(YJXDatabaseHelper.CarViolationColumns.CONTENT_URI, carViolation2ContentValue(carViolation));
        }
    }

    /**
     * Returns the first matching row, or null when nothing matches, the cursor is null or the
     * query throws.
     */
    public CarViolation getCarViolation(long userId, String carNumber) {
        CarViolation carViolation = null;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    YJXDatabaseHelper.CarViolationColumns.CONTENT_URI,
                    null,
                    "user_id = ? AND car_number = ?",
                    new String[]{String.valueOf(userId), carNumber},
                    null
            );
            // moveToFirst returns false on an empty result, which leaves the result null; any
            // further matching rows are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                carViolation = new CarViolation();
                parserCursor2CarViolation(cursor, carViolation);
            }
        } catch (Exception e) {
            // a failed query is treated as "not found"
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return carViolation;
    }

    /**
     * The row is found by the object's own user_id and car_number, so if no row has that pair the
     * update changes nothing and creates nothing.
     */
    public void updateCarViolation(CarViolation carViolation) {
        mContext.getContentResolver().update(
                YJXDatabaseHelper.CarViolationColumns.CONTENT_URI,
                carViolation2ContentValue(carViolation),
                "user_id = ? AND car_number = ?",
                new String[]{String.valueOf(carViolation.getUserId()), carViolation.getCarNumber()}
        );
    }

    /**
     * Removes rows for this plate under every user, since user_id is not in the selection, and
     * returns how many rows the provider reports deleted.
     */
    public int deleteCarViolation(String carNumber) {
        return mContext.getContentResolver().delete(
                YJXDatabaseHelper.CarViolationColumns.CONTENT_URI,
                "car_number = ?",
                new String[]{carNumber}
        );
    }

    public void deleteCarViolations() {
        mContext.getContentResolver().delete(
                YJXDatabaseHelper.CarViolationColumns.CONTENT_URI,
                null,
                null
        );
    }

    /**
     * Reads back the same six columns that carViolation2ContentValue writes; wfts, wfjf and fkje
     * are stored and read as strings both ways.
     */
    private void parserCursor2CarViolation(Cursor cursor, CarViolation carViolation) {
        carViolation.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
        carViolation.setCarNumber(cursor.getString(cursor.getColumnIndex("car_number")));
        carViolation.setCarEngineNumber(cursor.getString(cursor.getColumnIndex("car_engine_number")));
        carViolation.setWfts(cursor.getString(cursor.getColumnIndex("wfts")));
        carViolation.setWfjf(cursor.getString(cursor.getColumnIndex("wfjf")));
        carViolation.setFkje(cursor.getString(cursor.getColumnIndex("fkje")));
    }

    private ContentValues carViolation2ContentValue(CarViolation carViolation) {
        ContentValues values = new ContentValues();
        values.put("user_id", carViolation.getUserId());
        values.put("car_number", carViolation.getCarNumber());
        values.put("car_engine_number", carViolation.getCarEngineNumber());
        values.put("wfts", carViolation.getWfts());
        values.put("wfjf", carViolation.getWfjf());
        values.put("fkje", carViolation.getFkje());
        return values;
    }

}
