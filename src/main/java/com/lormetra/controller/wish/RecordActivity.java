/*
 * Shows the image at the filePath extra below a navigation bar with a right-hand text button, and
 * also reads a wishId extra. The button's handler only checks the tv_content text and shows a long
 * toast when it is empty.
 */
package com.lormetra.controller.wish;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormetra.R;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.utils.ImageLoaderHelper;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.ToastHelper;

public class RecordActivity extends BaseActivity {
	private TextView tv_content;
	private ImageView iv_pic;
	private String wishId;
	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		filePath = getIntent().getStringExtra("filePath");
		wishId = getIntent().getStringExtra("wishId");
		setContentView(R.layout.activity_record);
		showNavRightTv(true, true, "从手机相册选取", R.string.devloper, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// tv_content is bound later in initView, but clicks can only arrive after onCreate
				// returns, so it is set by then.
				if (StringUtils.isEmpty(tv_content.getText().toString())) {
					ToastHelper.longShow(activity, "内容不能为空");
				}

			}
		});
		initView();

	}

	private void initView() {
		tv_content = (TextView) findViewById(R.id.tv_content);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		ImageLoaderHelper.displayImage(iv_pic, filePath);
	}
}
