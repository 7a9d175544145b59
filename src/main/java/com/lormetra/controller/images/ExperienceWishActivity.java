/*
 * Shows the experience layout with the navigation bar hidden, and closes the screen when the
 * show_click image is tapped.
 */
package com.lormetra.controller.images;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lormetra.R;
import com.lormetra.controller.base.BaseActivity;

/**
 * 体验心愿
 */
public class ExperienceWishActivity extends BaseActivity implements View.OnClickListener{
	private ImageView show_click;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experience_wish);
		hideNav();
		initView();
	}
	public void initView(){
		show_click=(ImageView)findViewById(R.id.show_click);
		show_click.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.show_click:
			finish();
			break;
		}
	}

}
