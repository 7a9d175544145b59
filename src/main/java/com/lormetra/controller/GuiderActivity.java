/*
 * Shows a full-screen, four-page image walkthrough with a row of dot indicators and a start button
 * that opens MainActivity. onCreate builds the pages, wires the pager and stores the current app
 * version name in WishsConfig. LauncherActivity compares that stored name on its next start to
 * decide whether to show this walkthrough again. While the pager scrolls, the dots are recoloured
 * from the current item, and the layout holding the start button is shown only while the scroll
 * position is the last page.
 */
package com.lormetra.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormetra.Constant.Constant;
import com.lormetra.R;
import com.lormetra.adapter.GuidePagerAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.utils.VersionUtils;

import java.util.ArrayList;

/**
 * 引导页
 */
public class GuiderActivity extends Activity implements OnClickListener{
	
	/**
	 * Page views in display order; the size of this list also sets how many dots initDotLayout
	 * creates and the modulus used by updateTextAndDot.
	 */
	private ArrayList<ImageView> list = new ArrayList<ImageView>();
	private ViewPager vp_guide;
	private TextView btn_begin;
	private RelativeLayout rl;
	private LinearLayout ll_contain;
	private ViewPager pager;
	private GuidePagerAdapter<ImageView> adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//注意，本行代码的位置至关重要。不能调换位置。
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both window changes must come before setContentView, because requestWindowFeature throws
		// once content has been set; the fullscreen flag hides the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_guider);
		initView();
		// Stores the current version name so later launches skip this walkthrough until the
		// version name changes.
		updateConfigInfo();
	}

	public void initView() {
		ImageView imageview1 = new ImageView(this);	//创建一个ImageView实例
		imageview1.setImageResource(R.drawable.guide1);	//设置ImageView的资源文件
		// FIT_XY stretches each image to fill the whole page without keeping its aspect ratio.
		imageview1.setScaleType(ScaleType.FIT_XY);
		list.add(imageview1);
		
		ImageView imageview2 = new ImageView(this);
		imageview2.setImageResource(R.drawable.guide2);
		imageview2.setScaleType(ScaleType.FIT_XY);
		list.add(imageview2);
		
		ImageView imageview3 = new ImageView(this);
		imageview3.setImageResource(R.drawable.guide3);
		imageview3.setScaleType(ScaleType.FIT_XY);
		list.add(imageview3);
		
		ImageView imageview4 = new ImageView(this);
		imageview4.setImageResource(R.drawable.guide4);
		imageview4.setScaleType(ScaleType.FIT_XY);
		list.add(imageview4);
		
		ll_contain = (LinearLayout) findViewById(R.id.ll_contain);
		pager = (ViewPager) findViewById(R.id.pager);
		btn_begin = (TextView) findViewById(R.id.btn_begin);
		rl = (RelativeLayout) findViewById(R.id.rl);
		
		btn_begin.setOnClickListener(this);
		
		// Dots are created only after list is filled, because one dot is made per page.
		initDotLayout();
		
		adapter = new GuidePagerAdapter<ImageView>(list);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// onPageScrolled fires many times during a drag, so the dots and the button
				// visibility update continuously. Here position is the leftmost visible page, so
				// rl shows once page index 3, the fourth and last page, is that page.
				updateTextAndDot();
				if (position == 3) {
					rl.setVisibility(View.VISIBLE);
				} else {
					rl.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// The first call colours dot 0, because no scroll event has happened yet.
		updateTextAndDot();
	}
	
	/**
	 * 引导页下面那个原点
	 */
	public void initDotLayout() {
		// Sizes are raw pixels: each dot is 20x20 px, and every dot after the first gets an 8 px
		// gap on its left.
		for (int i = 0; i < list.size(); i++) {
			View view = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			if (i > 0) {
				params.leftMargin = 8;
			}
			view.setLayoutParams(params);
			ll_contain.addView(view);	// 将小圆圈添加到线性布局中
		}
	}

	protected void updateTextAndDot() {
		// With four pages the modulus leaves items 0 to 3 unchanged and only keeps the index
		// inside the dot range. Example: item 2 makes dot 2 white and the other three transparent.
		int position = pager.getCurrentItem() % list.size();
		
		for (int i = 0; i < ll_contain.getChildCount(); i++) {
			View indicator = ll_contain.getChildAt(i);
			indicator.setBackgroundResource(position == i ?
					R.drawable.circle_white : R.drawable.circler_transparent);
		}
	}

	private void updateConfigInfo() {
		WishsConfig.putString(Constant.Config.APP_VERSION_NAME,VersionUtils.getCurrentVersionName(this));
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_begin:
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			// finish takes the walkthrough off the back stack, so Back from MainActivity does not
			// return here.
			finish();
			break;
		
		default:
			break;
		}
	}
	
}
