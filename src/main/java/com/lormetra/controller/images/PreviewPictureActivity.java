/*
 * Shows a swipeable full-screen gallery of pictures passed in the launching Intent, with one
 * PhotoView page per picture. The pictures come either as a list of path strings or as a list of
 * Record objects. onCreate reads the extras, builds the pager and shows the caption for the
 * starting page, and onPageSelected keeps currentImageIndex and the caption in step as the user
 * swipes. The isRecord flag decides the page count and where each page's image and caption come
 * from, while netPic decides which loader displays the image. A long press on a page offers to
 * save its current bitmap.
 */
package com.lormetra.controller.images;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lormetra.R;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.dialog.DialogListener;
import com.lormetra.model.Record;
import com.lormetra.utils.ImageLoaderHelper;
import com.lormetra.utils.SaveImageUtils;
import com.lormetra.view.ToastHelper;

import java.io.IOException;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 查看图片
 */

public class PreviewPictureActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private PicturePagerAdapter imageAdapter;// 适配器
	private ViewPager viewpager;// 翻页控
	private ArrayList<String> fileList;// 展示的图片列表
	// 当前档的图片索引，在fileList中的索引下标
	private int currentImageIndex = 0;
	private TextView nav_title_new;
	private TextView tv_commit;
	private TextView tv_content;
	private ArrayList<Record> records;
	private boolean isRecord = false;// 是否是个人记录的图片
	private boolean netPic = false;//是否是网络图片

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows the launcher icon while loading, for an empty URI and on failure; images are cached on
	 * disk and in memory and decoded as RGB_565, two bytes per pixel.
	 */
	DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher).cacheOnDisk(true)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_pic);
		showNav(true, R.string.preview);
		fileList = this.getIntent().getExtras().getStringArrayList("fileList");
		records = (ArrayList<Record>) this.getIntent().getSerializableExtra(
				"records");
		currentImageIndex = this.getIntent().getIntExtra("currentImageIndex", 0);
		isRecord = getIntent().getBooleanExtra("isRecord", false);
		netPic = getIntent().getBooleanExtra("netPic", false);
		imageAdapter = new PicturePagerAdapter();
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		tv_content = (TextView) findViewById(R.id.tv_content);
		viewpager.setAdapter(imageAdapter);
		// Jumps to the page given by the extra without animation; the default of 0 opens the first
		// picture.
		viewpager.setCurrentItem(currentImageIndex, false);
		if (fileList == null)
			fileList = new ArrayList<String>();
		if (records == null)
			records = new ArrayList<Record>();
		viewpager.setOnPageChangeListener(this);
		showRecordContent(currentImageIndex);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		currentImageIndex = position;
		showRecordContent(position);
	}

	/**
	 * The caption is shown only in record mode, taken from the Record at the same index as the
	 * page, so position must be within records; otherwise the caption is hidden.
	 */
	private void showRecordContent(int position) {
		if (isRecord) {
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(records.get(position).getContent());
		} else {
			tv_content.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the 1-based position as a string: the int addition runs before the concatenation, so
	 * index 2 gives "3", not "21".
	 */
	public String getCurrentSelect() {
		return currentImageIndex + 1 + "";
	}

	class PicturePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Record mode pages over records and otherwise over fileList, the same list
			// instantiateItem reads from for each position.
			return isRecord ? records.size() : fileList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the PhotoView itself as the page key, so plain identity is
			// the match.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final PhotoView photoView = new PhotoView(
					PreviewPictureActivity.this.activity);
			// Network pictures go straight to the shared ImageLoader, and other sources go through
			// ImageLoaderHelper; both use the same source string chosen by isRecord.
			if (netPic) {
				imageLoader.displayImage(isRecord ? records.get(position).getImage() : fileList.get(position), photoView);
			} else {
				ImageLoaderHelper.displayNetWishImage(photoView, isRecord ? records.get(position).getImage() : fileList.get(position));
			}
			container.addView(photoView);
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					
					DialogHelper.showTwoChoiceDialog(activity,
							getString(R.string.save_pic),
							getString(R.string.sure_to_save), getString(R.string.cancel),
							getString(R.string.save), null, new DialogListener() {
						
						@Override
						public void handleMessage() {
							try {
								// Saves whatever the view currently shows, reaching its Bitmap by
								// casting the drawable to BitmapDrawable.
								Bitmap bitmap = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
								// The file is named by the current time in milliseconds plus
								// ".jpg", so each save gets a new name unless two fall in the same
								// millisecond.
								SaveImageUtils.saveFile(activity, bitmap, System.currentTimeMillis() + ".jpg");
								ToastHelper.shortShow(activity, R.string.success_save);
							} catch (IOException e) {
								ToastHelper.shortShow(activity, R.string.failed_save);
								e.printStackTrace();
							}
						}
					});
					// Returning false leaves the long click unconsumed, so other long-click
					// handling on the view may still run.
					return false;
				}
			});
			return photoView;
		}
	}
}
