/*
 * Keeps payment messages as blobs in a local SQLite table, each row keyed by an autoincrement id.
 * Reporter.saveEvent inserts rows, loadEvents reads them all back, and Reporter's SendThread
 * deletes each row the server accepts. All three lock on this helper and close the database when
 * they finish, so none closes it while another is using it.
 */
package com.dorridex.lib.recorder;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorridex.lib.log.Logger;

import java.util.ArrayList;

public final class DbHelper extends SQLiteOpenHelper
{
	private static final String	DBNAME				= "__hq_recorder_";
	private static final String	TABLE_COLUMN_MSG	= "msg";
	private static final String	TABLE_COLUMN_ID		= "id";
	/**
	 * Reporter uses this table name and the msg column as string literals, so renaming either here
	 * would break its inserts and deletes.
	 */
	private static final String	TABLE_NAME_PAYMENT	= "__hq_payment_";

	public DbHelper(Context context)
	{
		super(context, DBNAME, null, 2);
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PAYMENT + "(" + TABLE_COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + TABLE_COLUMN_MSG + " BLOB)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The create statement uses IF NOT EXISTS, so an upgrade keeps the existing table and its
		// rows unchanged.
		onCreate(db);
	}

	// synchronized with saveEvent and the SendThread's delete, which close the same connection
	protected final synchronized ArrayList<PaymentEvent> loadEvents()
	{
		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<PaymentEvent> evts = new ArrayList<PaymentEvent>();
		try
		{
			db = getReadableDatabase();
			c = db.query(TABLE_NAME_PAYMENT, new String[] { TABLE_COLUMN_ID, TABLE_COLUMN_MSG },
					null, null, null, null, null);
			while (c.moveToNext())
			{

				PaymentEvent evt = new PaymentEvent();
				evt.id = c.getInt(c.getColumnIndex(TABLE_COLUMN_ID));
				evt.msg = c.getBlob(c.getColumnIndex(TABLE_COLUMN_MSG));
				evts.add(evt);
			}
		}
		catch (Exception e)
		{
			// If reading fails partway, the rows collected so far are still returned, which may be
			// an empty list.
			Logger.errorException("base", e);
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
			if (db != null)
			{
				db.close();
			}
		}

		return evts;
	}
}
