/*
 * Stores offline bookings as JSON text rows in the table from DbOpenHelper and turns them back
 * into PassengerDetailBean objects with Gson. getBookings reads every row, newest first.
 * checkAndRemove uses getBookings, dataExists and updateData to take given seat numbers out of the
 * stored bookings, rewriting each row it changes or deleting it once no seats are left. Each
 * method opens its own connection into the shared mDatabase field and closes it and the helper
 * before returning, so the field holds no usable connection between calls.
 */
package com.velvilix.roadwaystravel.operator.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvilix.roadwaystravel.operator.DTOs.OfflineTransactionDTO;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class OfflineBookingsDAO {

    private SQLiteDatabase mDatabase;
    /**
     * The order matters: dataExists reads the id with cursor.getInt(0), which depends on _ID being
     * listed first.
     */
    private final String[] ALL_COLUMNS={DbOpenHelper.COLUMN_ID, DbOpenHelper.COLUMN_DATE ,DbOpenHelper.COLUMN_SAVED_ITEM};
    private DbOpenHelper mDbOpenHelper;
    private Gson gson;

    public OfflineBookingsDAO(Context context){
        mDbOpenHelper = new DbOpenHelper(context);
        gson = new Gson();
    }

    public void insertBooking(String bookingJson) {

        // No date value is put, so the column default stamps the row with the insert time. The
        // finally block closes the connection even if the insert throws.
        mDatabase = mDbOpenHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DbOpenHelper.COLUMN_SAVED_ITEM, bookingJson);

        try {
            mDatabase.insert(DbOpenHelper.TABLE_OFFLINE_BOOKING, null, values);
        }finally {
            mDatabase.close();
            mDbOpenHelper.close();
        }
    }

    /**
     * For each seat number, the first booking whose seat list contains it is found, and that seat
     * is removed. For example, a stored booking with seats [A1, A2] and offlineSeat [A2] is
     * rewritten as [A1]. A later call with [A1] empties the list, so the row is deleted. The
     * bookings are loaded only once, at the start.
     */
    public void checkAndRemove(List<String> offlineSeat) {
        List<OfflineTransactionDTO.PassengerDetailBean> bookedSeats = getBookings();


        for (int i=0; i<offlineSeat.size();i++) {
            String seatNo = offlineSeat.get(i);
            for (int j=0; j<bookedSeats.size();j++){
                OfflineTransactionDTO.PassengerDetailBean bookedSeat = bookedSeats.get(j);
                List<String> seats = bookedSeat.getSeat();
                boolean seatFound = false;

                for (int k=0; k<seats.size(); k++){
                    if (seats.get(k).equals(seatNo)) {
                        seatFound = true;
                        break;
                    }
                }

                if (seatFound) {
                    // The bean is serialized before the seat is removed, so it is compared with
                    // the row text as it was stored. If nothing matches, id stays -1, and the
                    // update or delete below then matches no row.
                    int id = dataExists(gson.toJson(bookedSeat));
                    seats.remove(seatNo);
                    bookedSeat.setSeat(seats);
                    updateData(id,bookedSeat);
                    // Stops at the first booking that holds the seat, so each given seat is
                    // removed from at most one booking, the newest in getBookings order.
                    break;
                }
            }
        }
    }

    /**
     * A non-empty seat list rewrites the JSON and resets the date to now, which moves the row to
     * the top of the getBookings order. An empty list deletes the row by id.
     */
    private void updateData(int id, OfflineTransactionDTO.PassengerDetailBean value) {
        mDatabase = mDbOpenHelper.getReadableDatabase();

        if (value.getSeat().size()>0) {
            try {
                mDatabase.execSQL("UPDATE " + DbOpenHelper.TABLE_OFFLINE_BOOKING + " SET " + DbOpenHelper.COLUMN_DATE + "=CURRENT_TIMESTAMP, " + DbOpenHelper.COLUMN_SAVED_ITEM + "=? WHERE " + DbOpenHelper.COLUMN_ID + "=?", new Object[]{gson.toJson(value), String.valueOf(id)});
            } finally {
                mDatabase.close();
                mDbOpenHelper.close();
            }
        }else {
            try {
                mDatabase.delete(DbOpenHelper.TABLE_OFFLINE_BOOKING, DbOpenHelper.COLUMN_ID+"="+id, null);
            } finally {
                mDatabase.close();
                mDbOpenHelper.close();
            }
        }
    }

    //check for uniqueness of data
    private int dataExists(String item) {
        // Returns the id of the first row whose saved text equals item exactly, compared as a
        // whole string. If no row matches, it returns -1.
        int id = -1;
        String sql = DbOpenHelper.COLUMN_SAVED_ITEM+"=?";
        mDatabase = mDbOpenHelper.getReadableDatabase();
        Cursor cursor = mDatabase.query(DbOpenHelper.TABLE_OFFLINE_BOOKING, ALL_COLUMNS, sql, new String[]{item}, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(0);
        }
        cursor.close();
        mDatabase.close();
        mDbOpenHelper.close();
        return id;
    }

    public List<OfflineTransactionDTO.PassengerDetailBean> getBookings() {

        List<OfflineTransactionDTO.PassengerDetailBean> bookings = new ArrayList<>();

        // Newest rows come first. Rows stamped in the same second keep no defined order between
        // them.
        String sql = "SELECT * FROM " + DbOpenHelper.TABLE_OFFLINE_BOOKING + " ORDER BY " + DbOpenHelper.COLUMN_DATE + " DESC  ";
        mDatabase = mDbOpenHelper.getReadableDatabase();
        Cursor cursor = mDatabase.rawQuery(sql, null);

        // On an empty table, moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

            // Index 2 is the saved item column, following the column order of the table created in
            // DbOpenHelper.
            OfflineTransactionDTO.PassengerDetailBean data = gson.fromJson(cursor.getString(2),OfflineTransactionDTO.PassengerDetailBean.class);
            bookings.add(data);
        }

        cursor.close();
        mDatabase.close();
        mDbOpenHelper.close();
        return bookings;
    }

    /**
     * Deletes every row in the table. Any exception is printed and not passed on, and the
     * connection is closed afterward.
     */
    public void flushDatabase() {
        mDatabase = mDbOpenHelper.getReadableDatabase();
        try {
            mDatabase.delete(DbOpenHelper.TABLE_OFFLINE_BOOKING, null, null);
        } catch (Exception e){
            e.printStackTrace();
        }
        mDatabase.close();
    }
}
