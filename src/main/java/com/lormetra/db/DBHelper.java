/*
 * Singleton SQLite helper for the wishes database file under the app's root directory, creating
 * the image, chat person, search history and search wishes tables from their model classes.
 */
package com.lormetra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lormetra.app.WishApplication;
import com.lormetra.db.dao.TChatPersonDao;
import com.lormetra.db.dao.TImagePathDao;
import com.lormetra.db.dao.TSearchHistoryDao;
import com.lormetra.db.dao.TSearchWishesDao;
import com.lormetra.model.TChatPerson;
import com.lormetra.model.TSearchHistory;
import com.lormetra.model.TSearchWishes;
import com.lormetra.model.TWishImage;
import com.lormetra.utils.FileUtils;

public class DBHelper extends BaseDBHelper {
	
 	protected static DBHelper dbHelper ;
 	
	/**
	 * Raising this makes onUpgrade run on databases created with a lower version.
	 */
	protected final static int  version = 9;

	public DBHelper(Context context) {
		super(context, DBName, version);
	}

	final protected static String DBName =  FileUtils.getRootDir(WishApplication
			.getApplication()) + "/wishes.db";
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBDao.getCreateTableSql(TImagePathDao.tableName, TWishImage.class));
		db.execSQL(DBDao.getCreateTableSql(TChatPersonDao.tableName, TChatPerson.class));
		db.execSQL(DBDao.getCreateTableSql(TSearchHistoryDao.tableName, TSearchHistory.class));
		db.execSQL(DBDao.getCreateTableSql(TSearchWishesDao.tableName, TSearchWishes.class));
 	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the image table is dropped and rebuilt; the other three statements use if not
		// exists, so those tables keep their existing rows and columns.
		db.execSQL(DBDao.getDropTableSql(TImagePathDao.tableName));
		onCreate(db);
	}
	
	public static void  createInstance(){
		
		// Locking on the class keeps two threads from both building a helper, each of which would
		// start its own DBThread.
		synchronized (DBHelper.class) {
			if (dbHelper == null) {
				 dbHelper =  new DBHelper(WishApplication.getApplication());
			}
		}
		 
	}
	
	/**
	 * Returns null until createInstance has run.
	 */
	public static DBHelper getInstance() {
		return dbHelper ;
	}
}
