/*
 * Reads and writes chat person rows, with every query scoped to the signed-in user through
 * myUserId. Writes follow a read-then-write pattern: a query runs first, and its callback decides
 * whether to insert, update or delete and reinsert, or, for the status methods, which code to
 * store next. Because the follow-up write is queued only when the query's callback runs, the check
 * and the write are separate tasks. Status methods that find no matching row return without
 * calling the caller's callback.
 */
package com.lormetra.db.dao;

import com.lormetra.config.WishsConfig;
import com.lormetra.db.DBCallBack;
import com.lormetra.db.DBDao;
import com.lormetra.model.TChatPerson;

import java.util.List;

public class TChatPersonDao extends DBDao {

	public static String tableName = "t_person_info";

	/**
	 * Only the last person gets the callback; an empty list queues nothing and never calls back.
	 */
	public static void update(List<TChatPerson> persons,
			DBCallBack<TChatPerson> callBack) {
		for (int i = 0; i < persons.size(); i++) {
			if (i == persons.size() - 1) {
				update(persons.get(i), callBack);
			} else {
				update(persons.get(i), null);
			}
		}
	}

	public static void update(final TChatPerson chatPerson,
			final DBCallBack<TChatPerson> callBack) {

		// Stamping myUserId makes the written row match the where clause used below.
		chatPerson.setMyUserId(WishsConfig.getUser().getUserId());

		final String[] selectionArgs = { WishsConfig.getUser().getUserId(),
				chatPerson.getUserId() };
		dbHelper.query(TChatPerson.class, tableName, null,
				" myUserId= ? and  userId=?", selectionArgs, null, null, null,
				null, new DBCallBack<List<TChatPerson>>() {

					@Override
					public void onResult(List<TChatPerson> object) {
						// Zero matches inserts, one updates in place, and two or more are all
						// deleted before the person is inserted once, leaving a single row for
						// this pair.
						if (object.size() == 0) {
							dbHelper.insert(tableName, chatPerson, callBack);
						} else if (object.size() == 1) {
							dbHelper
									.update(tableName, chatPerson,
											" myUserId= ? and  userId=?",
											selectionArgs, callBack);
						} else {
							dbHelper.delete(tableName,
									" myUserId= ? and  userId=?",
									selectionArgs, new DBCallBack() {
										@Override
										public void onResult(Object object) {
											dbHelper.insert(tableName,
													chatPerson, callBack);
										}
									});
						}
					}
				});
	}

	public static void queryThePerson(String chatYNO,
			DBCallBack<List<TChatPerson>> callBack) {
		final String[] selectionArgs = { WishsConfig.getUser().getUserId(),
				chatYNO };

		dbHelper.query(TChatPerson.class, tableName, null,
				" myUserId= ? and YNO= ? ", selectionArgs, null, null, null,
				null, callBack);
	}

	public static void queryThePersonByUserId(String userId,
			DBCallBack<List<TChatPerson>> callBack) {
		final String[] selectionArgs = { WishsConfig.getUser().getUserId(),
				userId };

		dbHelper.query(TChatPerson.class, tableName, null,
				" myUserId= ? and userId= ? ", selectionArgs, null, null, null,
				null, callBack);
	}

	public static void queryAll(DBCallBack<List<TChatPerson>> callBack) {
		final String[] selectionArgs = { WishsConfig.getUser().getUserId() };

		dbHelper.query(TChatPerson.class, tableName, null, "myUserId= ?",
				selectionArgs, null, null, null, null, callBack);
	}

	public static void queryAllStronger(DBCallBack<List<TChatPerson>> callBack) {
		final String[] selectionArgs = { WishsConfig.getUser().getUserId() };

		// These are exactly the values the remove branch of addOrRemoveFocus produces (2 to 0, 1
		// to 3).
		dbHelper.query(TChatPerson.class, tableName, null,
				" myUserId= ? and ismutualFocus in(0,3) ", selectionArgs, null,
				null, null, null, callBack);
	}

	/**
	 * 添加或移除黑名单
	 * 
	 * @param isAdd
	 *            true 为添加 false 为移除
	 * @param YNO
	 */
	public static void addOrRemoveBlack(final boolean isAdd, String YNO,
			final DBCallBack<List<TChatPerson>> callBack) {

		// Matches on YNO rather than userId, unlike the other status methods.
		final String[] selectionArgs = { WishsConfig.getUser().getUserId(), YNO };

		dbHelper.query(TChatPerson.class, tableName, null,
				" myUserId= ? and  YNO= ? ", selectionArgs, null, null, null,
				null, new DBCallBack<List<TChatPerson>>() {

					@Override
					public void onResult(List<TChatPerson> object) {
						// No row means no update and no callback.
						if (object == null || object.size() == 0) {
							return;
						}

						// Only the first match is read, but the update's where clause covers every
						// row with this YNO, so all of them get its values.
						TChatPerson person = object.get(0);
						if (person != null) {
							// Adding maps 0 to 1 and 2 to 3; removing maps 1 to 0 and 3 to 2. Any
							// other value is kept, yet the row is still rewritten and the callback
							// still runs.
							if (isAdd) {
								if ("0".equals(person.getBlackUser())) {
									person.setBlackUser("1");
								} else if ("2".equals(person.getBlackUser())) {
									person.setBlackUser("3");
								}
							} else {
								if ("1".equals(person.getBlackUser())) {
									person.setBlackUser("0");
								} else if ("3".equals(person.getBlackUser())) {
									person.setBlackUser("2");
								}
							}
							dbHelper.update(tableName, person,
									" myUserId= ? and  YNO= ? ",
									selectionArgs, callBack);
						} else {
							return;
						}

					}
				});

	}

	/**
	 * 关注或移除关注 状态
	 * 
	 * @param isAdd
	 *            true 为添加 false 为移除
	 * @param userId
	 */
	public static void addOrRemoveFocus(final boolean isAdd, String userId,
			final DBCallBack<List<TChatPerson>> callBack) {

		final String[] selectionArgs = { WishsConfig.getUser().getUserId(),
				userId };

		dbHelper.query(TChatPerson.class, tableName, null,
				" myUserId= ? and  userId= ? ", selectionArgs, null, null,
				null, null, new DBCallBack<List<TChatPerson>>() {

					@Override
					public void onResult(List<TChatPerson> object) {

						// An empty result ends here without calling back.
						if (object == null || object.size() == 0) {
							return;
						}

						// Again only the first matching row is read, and its values are written to
						// every row matching this userId.
						TChatPerson person = object.get(0);

						if (person != null) {
							// Adding maps 0 to 2 and 3 to 1; removing maps 1 to 3 and 2 to 0.
							// Other values pass through unchanged and are still written.
							if (isAdd) {
								if ("0".equals(person.getIsmutualFocus())) {
									person.setIsmutualFocus("2");
								} else if ("3".equals(person.getIsmutualFocus())) {
									person.setIsmutualFocus("1");
								}
							} else {
								if ("1".equals(person.getIsmutualFocus())) {
									person.setIsmutualFocus("3");
								} else if ("2".equals(person.getIsmutualFocus())) {
									person.setIsmutualFocus("0");
								}
							}
							dbHelper.update(tableName, person,
									" myUserId= ? and  userId= ? ",
									selectionArgs, callBack);
						} else {
							return;
						}

					}
				});
	}

	/**
	 * 更新黑名单状态
	 * 
	 * @param userId
	 * @param callBack
	 */
	public static void handleAddBlack(String userId,
			final DBCallBack<List<TChatPerson>> callBack) {

		final String[] selectionArgs = { WishsConfig.getUser().getUserId(),
				userId };

		dbHelper.query(TChatPerson.class, tableName, null,
				" myUserId= ? and  userId= ? ", selectionArgs, null, null,
				null, null, new DBCallBack<List<TChatPerson>>() {

					@Override
					public void onResult(List<TChatPerson> object) {

						if (object == null || object.size() == 0) {
							return;
						}

						TChatPerson person = object.get(0);

						if (person != null) {

							// Independent of addOrRemoveBlack's 0/1 and 2/3 moves: here 0 becomes
							// 2 and 1 becomes 3, so a value set by either method survives the
							// other. For example, 0 after addOrRemoveBlack(true) is 1, and this
							// turns it into 3.
							if ("1".equals(person.getBlackUser())) {
								person.setBlackUser("3");
							} else if ("0".equals(person.getBlackUser())) {
								person.setBlackUser("2");
							}

							dbHelper.update(tableName, person,
									" myUserId= ? and  userId= ? ",
									selectionArgs, callBack);
						} else {
							return;
						}

					}
				});
	}

	/**
	 * 取消黑名单
	 * 
	 * @param userId
	 * @param callBack
	 */
	public static void handleRemoveBlack(String userId,
			final DBCallBack<List<TChatPerson>> callBack) {

		final String[] selectionArgs = { WishsConfig.getUser().getUserId(),
				userId };

		dbHelper.query(TChatPerson.class, tableName, null,
				" myUserId= ? and  userId= ? ", selectionArgs, null, null,
				null, null, new DBCallBack<List<TChatPerson>>() {

					@Override
					public void onResult(List<TChatPerson> object) {

						if (object == null || object.size() == 0) {
							return;
						}

						TChatPerson person = object.get(0);

						if (person != null) {

							// Reverses handleAddBlack, turning 3 back into 1 and 2 back into 0;
							// values 0 and 1 are written unchanged.
							if ("3".equals(person.getBlackUser())) {
								person.setBlackUser("1");
							} else if ("2".equals(person.getBlackUser())) {
								person.setBlackUser("0");
							}

							dbHelper.update(tableName, person,
									" myUserId= ? and  userId= ? ",
									selectionArgs, callBack);
						} else {
							return;
						}

					}
				});

	}
}
