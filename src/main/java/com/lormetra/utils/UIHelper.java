/*
 * Shows up to nine wish images as three rows of three inside an included layout. Each image is
 * loaded through ImageLoaderHelper and opens the preview screen at its own index when tapped. Row
 * visibility follows the image count, and unused slots become INVISIBLE so the remaining cells
 * keep their width.
 */
package com.lormetra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lormetra.controller.images.PreviewPictureActivity;

import java.util.ArrayList;

public class UIHelper {

	/**
	 * 心愿图片九宫格：每行 3 张，按张数显示 1~3 行，其余行隐藏；行内多出的格子占位不显示。
	 * 没有图片时整个 include 隐藏。点击图片打开预览（PreviewPictureActivity）。
	 */
	public static void showImages(final Context context, View include, LinearLayout ll3, LinearLayout ll6,
			LinearLayout ll9, ImageView img1, ImageView img2, ImageView img3, ImageView img4, ImageView img5,
			ImageView img6, ImageView img7, ImageView img8, ImageView img9, final ArrayList<String> urls) {
		// The count is capped at nine. Images past index 8 are not shown, but the full list still
		// goes to the preview.
		int count = urls == null ? 0 : Math.min(urls.size(), 9);
		include.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		if (count == 0) {
			return;
		}
		ll3.setVisibility(View.VISIBLE);
		// Example: with 5 images, the first and second rows are shown and the third is GONE; slots
		// 6 to 9 are INVISIBLE, so slot 6 still holds its space in row two.
		ll6.setVisibility(count > 3 ? View.VISIBLE : View.GONE);
		ll9.setVisibility(count > 6 ? View.VISIBLE : View.GONE);
		ImageView[] images = { img1, img2, img3, img4, img5, img6, img7, img8, img9 };
		for (int i = 0; i < images.length; i++) {
			ImageView image = images[i];
			if (i >= count) {
				image.setVisibility(View.INVISIBLE);
				// The listener is cleared so that tapping an empty slot does nothing, even if that
				// view had a listener from an earlier call.
				image.setOnClickListener(null);
				continue;
			}
			// The listener needs a final copy of the loop index.
			final int index = i;
			image.setVisibility(View.VISIBLE);
			ImageLoaderHelper.displayNetWishImage(image, urls.get(i));
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PreviewPictureActivity.class);
					intent.putStringArrayListExtra("fileList", urls);
					intent.putExtra("currentImageIndex", index);
					if (!(context instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
				}
			});
		}
	}
}
