/*
 * Keeps a per-user search history. insertNew gives each entry the next id and a current timestamp,
 * then upserts it by content, while a parallel check removes the oldest entry once ten or more
 * exist and the content is new. Queries order by createDate: newest first for the list and for
 * picking the next id, oldest first for trimming.
 */
package com.lormetra.db.dao;

import com.lormetra.config.WishsConfig;
import com.lormetra.db.DBCallBack;
import com.lormetra.db.DBDao;
import com.lormetra.model.TSearchHistory;

import java.util.List;

public class TSearchHistoryDao extends DBDao {

	public static String tableName = "t_search_history";

	
	public static void update (final TSearchHistory history ,final DBCallBack<TSearchHistory> callBack) { 
		
		history.setUserId(WishsConfig.getUser().getUserId());
		final String[] selectionArgs = {WishsConfig.getUser().getUserId(),history.getContent()}; 
		dbHelper.query( TSearchHistory.class ,tableName ,
				null, " userId= ? and content =?", selectionArgs, null, null, null, null, new DBCallBack<List<TSearchHistory>>() {
  					
  					@Override
  					public void onResult(List<TSearchHistory> object) {
  						// Repeated content updates the existing row, so searching the same text
  						// again replaces its id and createDate instead of adding a row.
  						if (object.size() == 0) {
  							dbHelper.insert(tableName, history, callBack);	
  						} else if (object.size() == 1) {
  							dbHelper.update(tableName, history, " userId= ? and content =?", selectionArgs, callBack);
  						} else {	
  							dbHelper.delete(tableName, " userId= ? and content =?", selectionArgs, new DBCallBack() {
								@Override
								public void onResult(Object object) {
									dbHelper.insert(tableName, history, callBack);
								}
							} );
  						}
  					}
  				});
	}
	
	/** 
	 *   控制一共只能添加10个!!
	 */
	public static void insertNew (final TSearchHistory history ,final DBCallBack<TSearchHistory> callBack) { 
		
		// This check and the id lookup below are queued one after the other; neither waits for the
		// other's callback.
		queryAll( new  DBCallBack<List<TSearchHistory>>() {
			@Override
			public void onResult(final List<TSearchHistory> object) {
				// The trim runs at 10 rows or more, when this content is not among them (update then
				// adds no row), and removes the row with the oldest createDate.
				boolean isNew = true;
				if (object != null)
					for (TSearchHistory old : object) {
						isNew &= !history.getContent().equals(old.getContent());
					}
				if (object != null && object.size() >= 10 && isNew) {
					queryTheMin( new  DBCallBack<List<TSearchHistory>>() {
						@Override
						public void onResult(List<TSearchHistory> object) {
							// The oldest row by createDate, since queryTheMin sorts ascending with
							// limit 1.
							TSearchHistory tSearchHistory =  object.get(0);
							if(tSearchHistory!= null){
								deleteTheData(tSearchHistory, null);
							}
						}
					});
				}  
			}
		});
		
		/**
		 *  获取下一个可获得的index值.来作为id值.
		 */
		queryTheMax(new   DBCallBack<List<TSearchHistory>>() {
 			@Override
			public void onResult(List<TSearchHistory> object) {
				// The id comes from the newest row by createDate, not the highest id: if the
				// newest row has id 7, this entry gets 8. A non-numeric id makes parseInt throw.
				if (object.size() > 0) {
					history.setId(""+(Integer.parseInt(object.get(0).getId())+1));
				} else {
					history.setId("1");
				}
				// The current time becomes createDate, so this entry sorts first in queryAll and
				// is picked by the next queryTheMax.
				history.setCreateDate(""+System.currentTimeMillis());
				history.setUserId(WishsConfig.getUser().getUserId());//确保一定插入自己的id;
				  update(history, callBack);
			}
		});
		

	}
	
	public static void  queryAll (  DBCallBack<List<TSearchHistory>> callBack) {
		final String[] selectionArgs = { WishsConfig.getUser().getUserId() };  
		dbHelper.query( TSearchHistory.class ,tableName ,null,
				" userId= ? ", selectionArgs, null, null, "createDate desc", null, callBack);
	}
	

	public static void  queryTheMin ( DBCallBack<List<TSearchHistory>> callBack ) {
		final String[] selectionArgs = { WishsConfig.getUser().getUserId() };   
		dbHelper.query( TSearchHistory.class ,tableName ,null,  " userId= ?", selectionArgs, null, null, "createDate asc", "1", callBack);
	}

	public static void  queryTheMax ( DBCallBack<List<TSearchHistory>> callBack ) {
		final String[] selectionArgs = { WishsConfig.getUser().getUserId() };
		dbHelper.query( TSearchHistory.class ,tableName ,null, " userId= ?", selectionArgs, null, null, "createDate desc", "1", callBack);
	}
	
	/** 
	 * 删除指定的数据数据
	 * 
	 * @param history
	 * @param callBack
	 */
	public static void deleteTheData (TSearchHistory history , DBCallBack<List<TSearchHistory>> callBack) {  
		// Matches on the id that insertNew assigns; the callback receives null.
		final String[] selectionArgs = { WishsConfig.getUser().getUserId(), history.getId() };
		dbHelper.delete(tableName , " userId= ? and id = ? ", selectionArgs,callBack);
	}
	
}
