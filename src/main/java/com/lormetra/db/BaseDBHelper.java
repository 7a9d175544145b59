/*
 * Runs each insert, query, update and delete as a DBThread.Execute task sent to the helper's
 * DBThread, and returns its result to a DBCallBack through a Handler created with the helper.
 * Every task opens the database, does its work and closes it, so no connection is held between
 * calls. Callbacks receive the written entity, the list that was read, or null for list inserts
 * and deletes.
 */
package com.lormetra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 所用增删该查的操作
 * 
 */
abstract class BaseDBHelper extends SQLiteOpenHelper {

	/**
	 * Started by the constructor, before any task can be handed to it.
	 */
	DBThread thread = new DBThread();
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the helper, so
	 * every callback runs on that thread.
	 */
	Handler handler = new Handler();

	public BaseDBHelper(Context context, String name, int version) {
		super(context, name, null, version);
		thread.start();
	}

	public <T> void insert(final String tableName, final T entity,
			final DBCallBack<T> callBack) {

		// A null entity queues nothing, so the callback is never invoked.
		if (entity != null) {
			DBThread.Execute exe = new DBThread.Execute() {
				@Override
				public void doExecute() {
					SQLiteDatabase db = getWritableDatabase();
					ContentValues values = DBUtils
							.beanConvertToContentValue(entity);
					// If the entity converts to no values, nothing is written, yet the callback
					// still receives the entity.
					if (values != null) {
						db.insert(tableName, null, values);
					}
					db.close();
					handleResult(callBack, entity);
				}
			};
			handleExecute(exe);
		}
	}

	public <T> void insert(final String tableName, final List<T> list,
			final DBCallBack callBack) {
		DBThread.Execute exe = new DBThread.Execute() {
			@Override
			public <E> void doExecute() {
				SQLiteDatabase db = getWritableDatabase();
				// All rows go in one transaction, so the list is committed together rather than
				// row by row; the callback gets null, not the list.
				db.beginTransaction();
				for (T t : list) {
					ContentValues values = DBUtils.beanConvertToContentValue(t);
					if (values != null) {
						db.insert(tableName, null, values);
					}
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				handleResult(callBack, null);
			}
		};
		handleExecute(exe);
	}

	public void query(final Class<?> clazz, final String tableName,
			final String[] columns, final String selection,
			final String[] selectionArgs, final String groupBy,
			final String having, final String orderBy, final String limit,
			final DBCallBack callBack) {

		DBThread.Execute exe = new DBThread.Execute() {
			@Override
			public <T> void doExecute() {
				List<T> list= new ArrayList<T>();
				SQLiteDatabase db = getReadableDatabase();
				Cursor cursor = db.query(tableName, columns, selection,
						selectionArgs, groupBy, having, orderBy, limit);
				// The callback always receives this same list object, holding whatever the
				// converter built from the cursor as instances of clazz.
				DBUtils.cursorConvertToBeanList(list, cursor,
						clazz);
				cursor.close();
				db.close();
				handleResult(callBack, list);
			}
		};
		handleExecute(exe);
	}

	public <T> void update(final String tableName, final T entity,
			final String whereClause, final String[] whereArgs,
			final DBCallBack callBack) {
		if (entity != null) {
			DBThread.Execute exe = new DBThread.Execute() {
				@Override
				public <E> void doExecute() {
					ContentValues values = DBUtils
							.beanConvertToContentValue(entity);
					// The database is opened only when there is something to write; the callback
					// gets the entity either way.
					if (values != null) {
						SQLiteDatabase db = getWritableDatabase();
						db.update(tableName, values, whereClause, whereArgs);
						db.close();
					}
					handleResult(callBack, entity);
				}
			};
			handleExecute(exe);
		}
	}

	public void delete(final String tableName, final String whereClause,
			final String[] whereArgs, final DBCallBack callBack) {
		DBThread.Execute exe = new DBThread.Execute() {
			@Override
			public <T> void doExecute() {
				SQLiteDatabase db = getWritableDatabase();
				db.delete(tableName, whereClause, whereArgs);
				db.close();
				handleResult(callBack, null);
			}
		};
		handleExecute(exe);
	}

	protected void handleExecute(DBThread.Execute exe) {
		Message msg = new Message();
		msg.obj = exe;
		// The task travels as the message's obj, for DBThread's handler to run.
		thread.handler.sendMessage(msg);
	}

	protected <T> void handleResult(final DBCallBack callBack, final T entity) {
		// With no callback nothing is posted and the result is dropped.
		if (callBack != null) {
			handler.post(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					callBack.onResult(entity);
				}
			});

		}
	}

}
