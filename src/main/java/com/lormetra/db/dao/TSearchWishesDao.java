/*
 * Stores the current user's search history in the t_search_wishes table through the shared
 * dbHelper, and every query and delete is filtered by the user id from WishsConfig. Each method is
 * asynchronous and passes its rows to a DBCallBack instead of returning them. insertNew is the
 * entry point for recording a search. It evicts the oldest row when ten or more exist and the
 * content is new. It then gives the row an id one above the newest row and passes it to update,
 * which inserts, updates or replaces the row by how many rows match the same user and content.
 */
package com.lormetra.db.dao;

import com.lormetra.config.WishsConfig;
import com.lormetra.db.DBCallBack;
import com.lormetra.db.DBDao;
import com.lormetra.model.TSearchWishes;

import java.util.List;

public class TSearchWishesDao extends DBDao {

	public static String tableName = "t_search_wishes";

	/**
	 * Upsert keyed on user id plus content. No matching row means an insert and exactly one means
	 * an update in place. Two or more duplicates are all deleted and one fresh row is inserted, so
	 * a single row remains. All three branches reuse the same selectionArgs.
	 */
	public static void update(final TSearchWishes wish, final DBCallBack<TSearchWishes> callBack) {
		wish.setUserId(WishsConfig.getUser().getUserId());
		final String[] selectionArgs = new String[] {WishsConfig.getUser().getUserId(),
				wish.getContent()};

		dbHelper.query(TSearchWishes.class, tableName, null, " userId= ? and content =?",
				selectionArgs, null, null, null, null, new DBCallBack<List<TSearchWishes>>() {

					@Override
					public void onResult(List<TSearchWishes> obj) {
						if (obj.size() == 0) {
							dbHelper.insert(tableName, wish, callBack);
						} else if (obj.size() == 1) {
							dbHelper.update(tableName, wish, " userId= ? and content =?",
									selectionArgs, callBack);
						} else {
							dbHelper.delete(tableName, " userId= ? and content =?", selectionArgs,
									new DBCallBack<Object>() {

										@Override
										public void onResult(Object obj) {
											dbHelper.insert(tableName, wish, callBack);
										}
									});
						}
					}
				});

	}

	// 插入新记录，已有10条（或更多）且内容不在其中时删除最早的一条
	public static void insertNew(final TSearchWishes wish, final DBCallBack<TSearchWishes> callBack) {

		queryAll(new DBCallBack<List<TSearchWishes>>() {

			@Override
			public void onResult(List<TSearchWishes> obj) {
				boolean isNew = true;
				if (obj != null)
					for (TSearchWishes old : obj) {
						// Once any stored row has the same content, isNew stays false, so
						// repeating an old search never evicts anything.
						isNew &= !wish.getContent().equals(old.getContent());
					}
				// Example: ten stored rows and a new content delete the oldest row by createDate;
				// nine rows, or a repeated content, delete nothing.
				if (obj != null && obj.size() >= 10 && isNew) {
					queryTheMin(new DBCallBack<List<TSearchWishes>>() {

						@Override
						public void onResult(List<TSearchWishes> obj) {
							TSearchWishes wishes = obj.get(0);
							if (wishes != null) {
								deleteTheData(wishes, null);
							}
						}
					});
				}

			}
		});

		// Issued directly, not from inside the queryAll callback. The id is the newest row's id
		// parsed as an integer plus one, e.g. "7" becomes "8", or "1" when the user has no rows.
		queryTheMax(new DBCallBack<List<TSearchWishes>>() {

			@Override
			public void onResult(List<TSearchWishes> obj) {
				if (obj.size() > 0) {
					wish.setId("" + (Integer.parseInt(obj.get(0).getId()) + 1));
				} else {
					wish.setId("1");
				}
				wish.setCreateDate("" + System.currentTimeMillis());
				wish.setUserId(WishsConfig.getUser().getUserId());
				update(wish, callBack);
			}
		});

	}

	public static void queryAll(DBCallBack<List<TSearchWishes>> callBack) {

		String[] selectionArgs = new String[] {WishsConfig.getUser().getUserId()};

		dbHelper.query(TSearchWishes.class, tableName, null, " userId= ? ", selectionArgs, null,
				null, "createDate desc", null, callBack);

	}

	// 查找最早的一条
	public static void queryTheMin(DBCallBack<List<TSearchWishes>> callBack) {

		String[] selectionArgs = new String[] {WishsConfig.getUser().getUserId()};

		dbHelper.query(TSearchWishes.class, tableName, null, " userId= ?", selectionArgs, null,
				null, "createDate asc", "1", callBack);

	}

	// 查找最新的一条
	public static void queryTheMax(DBCallBack<List<TSearchWishes>> callBack) {

		String[] selectionArgs = new String[] {WishsConfig.getUser().getUserId()};

		dbHelper.query(TSearchWishes.class, tableName, null, " userId= ?", selectionArgs, null,
				null, "createDate desc", "1", callBack);

	}

	// 删除指定的一条
	public static void deleteTheData(TSearchWishes wish, DBCallBack<List<TSearchWishes>> callBack) {
		String[] selectionArgs = new String[] {WishsConfig.getUser().getUserId(), wish.getId()};
		dbHelper.delete(tableName, " userId= ? and id = ? ", selectionArgs, callBack);

	}
}
