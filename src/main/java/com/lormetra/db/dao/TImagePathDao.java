/*
 * Stores image rows per signed-in user, keyed by wishId and fileNo, with an upsert that queries
 * first and then inserts, updates or replaces duplicates, plus queries and a keyed delete.
 */
package com.lormetra.db.dao;

import com.lormetra.config.WishsConfig;
import com.lormetra.db.DBCallBack;
import com.lormetra.db.DBDao;
import com.lormetra.model.TWishImage;

import java.util.List;

public class TImagePathDao extends DBDao {

	public static String tableName = "t_image";

	/**
	 * Only the last image's write reports to the callback; earlier ones run with none, and an
	 * empty list makes no call at all.
	 */
	public static void update(List<TWishImage> images,
			DBCallBack<TWishImage> callBack) {
		for (int i = 0; i < images.size(); i++) {
			if (i == images.size() - 1) {
				update(images.get(i), callBack);
			} else {
				update(images.get(i), null);
			}
		}
	}

	/**
	 * Upsert keyed on the signed-in user, wishId and fileNo. If two or more rows match, they are
	 * all deleted and replaced by this single image.
	 */
	public static void update(final TWishImage image,
			final DBCallBack<TWishImage> callBack) {

		// Set before the query so the stored userId matches the first where argument.
		image.setUserId(WishsConfig.getUser().getUserId());

		final String[] selectionArgs = { WishsConfig.getUser().getUserId(),
				image.getWishId(), image.getFileNo() };
		// The follow-up write is queued only when this query's result comes back, so it runs as a
		// separate task after the check.
		dbHelper.query(TWishImage.class, tableName, null,
				" userId= ? and wishId =? and fileNo = ?", selectionArgs, null, null, null,
				null, new DBCallBack<List<TWishImage>>() {

					@Override
					public void onResult(List<TWishImage> object) {
						if (object.size() == 0) {
							dbHelper.insert(tableName, image, callBack);
						} else if (object.size() == 1) {
							dbHelper.update(tableName, image,
									" userId= ? and wishId =? and fileNo = ?", selectionArgs,
									callBack);
						} else {
							dbHelper.delete(tableName,
									" userId= ? and wishId =? and fileNo = ?", selectionArgs,
									new DBCallBack() {
										@Override
										public void onResult(Object object) {
											dbHelper.insert(tableName, image,
													callBack);
										}
									});
						}
					}
				});
	}

	public static void queryAll(String wishId,
			DBCallBack<List<TWishImage>> callBack) {
		final String[] selectionArgs = { WishsConfig.getUser().getUserId(),
				wishId };
		dbHelper.query(TWishImage.class, tableName, null,
				" userId= ? and wishId= ? ", selectionArgs, null, null, null,
				null, callBack);
	}

	public static void queryAll(DBCallBack<List<TWishImage>> callBack) {
		final String[] selectionArgs = { WishsConfig.getUser().getUserId() };
		// Every image of the current user, across all wishes.
		dbHelper.query(TWishImage.class, tableName, null, " userId= ?",
				selectionArgs, null, null, null, null, callBack);
	}

	public static void deleteTheData(String wishId, String fileNo,
			DBCallBack<List<TWishImage>> callBack) {
		final String[] selectionArgs = { WishsConfig.getUser().getUserId(),
				wishId, fileNo };
		// Deletes hand the callback null, not a list.
		dbHelper.delete(tableName,
				" userId= ? and wishId = ? and fileNo = ? ", selectionArgs,
				callBack);

	}
}
