/*
 * Creates and opens the local SQLite database holding one table of unconsumed purchase tokens, at
 * schema version 2.
 */
package com.nordanix.plugins.ainapppurchase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InAppPurchaseOpenHelper extends SQLiteOpenHelper
{
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "AInAppPurchase.db";

    public InAppPurchaseOpenHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {   
        // The UNIQUE constraint keeps at most one row per token, so storing the same token twice
        // violates the constraint.
        db.execSQL("CREATE TABLE unconsumed (id INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT UNIQUE);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
