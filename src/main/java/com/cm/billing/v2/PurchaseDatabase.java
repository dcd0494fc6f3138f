package com.cm.billing.v2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The owned quantity of each purchased item (table "purchased": _id = product id, quantity).
 */
public class PurchaseDatabase {
    private static final String TABLE = "purchased";
    private final SQLiteOpenHelper helper;

    public PurchaseDatabase(Context context) {
        helper = new SQLiteOpenHelper(context, "purchase.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id TEXT PRIMARY KEY, quantity INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void updatePurchasedItem(String productId, int quantity) {
        ContentValues values = new ContentValues();
        values.put("_id", productId);
        values.put("quantity", quantity);
        helper.getWritableDatabase().replace(TABLE, null, values);
    }

    public Cursor queryAllPurchasedItems() {
        return helper.getReadableDatabase().query(TABLE, new String[] { "_id", "quantity" }, null, null, null, null, null);
    }

    public void close() {
        helper.close();
    }
}
