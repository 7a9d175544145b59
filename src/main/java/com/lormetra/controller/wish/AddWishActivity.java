/*
 * Lets the user compose either a new wish or, when started with the extra "WISH_DETAIL" set to
 * "WISH_DETAIL", a journey entry tied to the wish id passed as "WishId". onCreate picks the mode
 * and registers the submit handler through showNavRightTv, and initView wires the widgets.
 * onActivityResult collects image paths and a chosen tag, and onClick opens the tag picker or the
 * deadline popup. addWish posts the form, stores the local image paths through TImagePathDao under
 * the returned wishId, and finishes with RESULT_OK carrying that id; isFirst blocks a second
 * submit until the server reports a failure.
 */
package com.lormetra.controller.wish;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.lormetra.R;
import com.lormetra.adapter.AddWishGridAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.db.DBCallBack;
import com.lormetra.db.dao.TImagePathDao;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.TWishImage;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.BitmapUtils;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.CustomGridView;
import com.lormetra.view.SwitchButton;
import com.lormetra.view.ToastHelper;
import com.lormetra.view.WheelTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * 
 * 发表愿望心路历程
 * 
 */
public class AddWishActivity extends BaseActivity implements
		View.OnClickListener{
	/**
	 * Request codes matched in onActivityResult; TAGNAME is also the code used when opening the
	 * tag picker.
	 */
	public static final byte CAPTURE_PHOTO = 1;
	public static final byte SELECT_PHOTO = 2;
	public static final byte TAGNAME = 3;
	private EditText et_content;
	private TextView tv_wish_type;
	private TextView tv_wish_dead_time;
	private RelativeLayout wish_type;
	private RelativeLayout wish_deadline;
	private TextView tv_input_limit;

	private CustomGridView gridView_pic;
	private AddWishGridAdapter imageAdapter;
	/**
	 * Read on a CAPTURE_PHOTO result, so it must point at the captured file before that result
	 * arrives.
	 */
	public Uri mCaptureUri;
	/**
	 * Backing list shared with imageAdapter and mutated in place. Its order also sets each saved
	 * image's file number in addWish.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	
	private SwitchButton switchButton;
	TimePopupWindow pwTime;

	public ArrayList<String> upLoadPaths = new ArrayList<String>();
	/**
	 * Only its END_YEAR is read, to detect the three special deadline choices in the time popup.
	 */
	public WheelTime wheelTime;
	
	private String isFrom;
	private String labelId = "";
	private String isCanView = "1"; //是否设置自己可见：1，可见，2不可见
	/**
	 * Empty for a new wish; it is sent as pwishId and decides which success toast is shown.
	 */
	private String pwishId = "";
    /**
     * Recomputed on every text change, so 256 means the content box is empty.
     */
    private int charsLeft = 256;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_wish);
		isFrom=getIntent().getStringExtra("WISH_DETAIL");
		pwishId = getIntent().getStringExtra("WishId");
		initView();
		// Journey mode hides the tag and deadline rows, so only wish mode demands a deadline
		// before submitting.
		if(!StringUtils.isEmpty(isFrom)&&isFrom.equals("WISH_DETAIL")){
			wish_type.setVisibility(View.GONE);
			wish_deadline.setVisibility(View.GONE);
			et_content.setHint("请输入您的心路历程");
			showNavRightTv(true, true,getString(R.string.add_linewish), R.string.devloper,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(activity, "Yw_09");
					// Empty content is rejected. isFirst is cleared right after addWish, so
					// repeated taps send one request.
					if (charsLeft == 256) {
	            		ToastHelper.shortShow(activity, "请输入心路历程内容");
					}else if (isFirst) {
						addWish();
						isFirst = false;
					}
				}
			});
		}else {
			wish_type.setVisibility(View.VISIBLE);
			wish_deadline.setVisibility(View.VISIBLE);
			et_content.setHint("请输入您的愿望");
			showNavRightTv(true, true,getString(R.string.add_wishes), R.string.devloper,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(activity, "Yw_02");
					if (charsLeft == 256) {
	            		ToastHelper.shortShow(activity, "请输入愿望内容");
					}else if (isFirst) {
						// The deadline label still equal to the choose_limite placeholder means no
						// deadline has been picked yet.
						if(!tv_wish_dead_time.getText().toString().trim().equals(getResources().getString(R.string.choose_limite))){
							addWish();
							isFirst = false;
						}else{
			            	ToastHelper.shortShow(activity, "请选择愿望期限");
						}
						
					}
				}
			});
		}
		// Created after the layout is set, and reused by every tap on the deadline row.
		pwTime = new TimePopupWindow(this, TimePopupWindow.Type.ALL);
	}

	public void initView(){
		et_content = (EditText) findViewById(R.id.et_content);
		tv_wish_type = (TextView) findViewById(R.id.tv_wish_type);
		switchButton = (SwitchButton) findViewById(R.id.switchButton);
		tv_wish_dead_time = (TextView) findViewById(R.id.tv_wish_dead_time);
		wish_deadline= (RelativeLayout) findViewById(R.id.wish_deadline);
		wish_type= (RelativeLayout) findViewById(R.id.wish_type);
		gridView_pic = (CustomGridView)findViewById(R.id.gridView_pic);
		tv_input_limit = (TextView) findViewById(R.id.tv_input_limit);
		imageAdapter = new AddWishGridAdapter(activity, paths);
		gridView_pic.setAdapter(imageAdapter);
		wish_type.setOnClickListener(this);
		wish_deadline.setOnClickListener(this);
		
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Checked maps to "1" (visible) and unchecked to "2", the values addWish sends as
				// canView.
				if(isChecked){
					isCanView = "1";
				}else{
					isCanView = "2";
				}
			}
		});
		
		 et_content.addTextChangedListener(new TextWatcher() {
               public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
               }

               public void onTextChanged(CharSequence charSequence, int i, int j, int k) {

                   // For example, 10 typed characters give 246, shown as "246/256".
                   charsLeft = 256 - charSequence.length();
                   tv_input_limit.setText(charsLeft + "/256");
               }

               public void afterTextChanged(Editable editable) {
               }
           });
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
       case CAPTURE_PHOTO:
			if (RESULT_OK == resultCode) {
				// The path is added before compressBitmap runs, and the grid refreshes once the
				// compression call has run.
				paths.add(mCaptureUri.getPath());
				BitmapUtils.compressBitmap(mCaptureUri.getPath(),activity);
				imageAdapter.notifyDataSetChanged();
			}
			break;
       case SELECT_PHOTO:
			if (RESULT_OK == resultCode&&data!=null) {
				// The picker result is expected to carry a non-null "filelist", because its size
				// is read directly.
				ArrayList<String> newPath=data.getStringArrayListExtra("filelist");
				paths.addAll(newPath);
				for(int i=0;i<newPath.size();i++){
					BitmapUtils.compressBitmap(newPath.get(i),activity);
				}
				imageAdapter.notifyDataSetChanged();
			}
			break;
       case TAGNAME:
 			if (RESULT_OK == resultCode&&data!=null) {
 				String  type=data.getStringExtra("NAME");
 					// Only labelId is kept as state. The tag name lives in tv_wish_type, and
 					// addWish reads it back as labelText.
 					labelId =data.getStringExtra("LableId");
 				tv_wish_type.setText(type);
 				tv_wish_type.setTextColor(getResources().getColor(R.color.color_1a1a1c));
 			}
 			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.wish_type:
			  
			  intent = new Intent(activity, TagLibraryActivity.class);
			  intent.putExtra("type", "wish");
			  ActivityUtils.switchToForResult(activity,intent, TAGNAME);
			  break;
		case R.id.wish_deadline:
			    // The popup opens at today's date, and the select listener is registered again on
			    // each tap, replacing the earlier one.
			    pwTime.setCyclic(true);
			    pwTime.showAtLocation(tv_wish_dead_time, Gravity.BOTTOM, 0, 0, new Date());
				pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date) {
						String mDate = getTime(date); 
					    SimpleDateFormat   format=new SimpleDateFormat("yyyy-MM-dd");    
					    Date  currentDate = new  Date(System.currentTimeMillis());
					    String currentDates=format.format(currentDate);
					    // Both strings are zero-padded yyyy-MM-dd, so string order matches date
					    // order; a positive result means the picked date is after today.
					    int result=mDate.compareTo(currentDates);
						// The year checks come before the date comparison. END_YEAR, END_YEAR+1
						// and END_YEAR+2 become the labels 一万年, 一辈子 and 无期限, while today or an
						// earlier date falls back to today's date.
						if(getTime(date).contains(""+(wheelTime.getEND_YEAR()))){
								tv_wish_dead_time.setText("一万年");
						}else if(getTime(date).contains(""+(wheelTime.getEND_YEAR()+1))){
							tv_wish_dead_time.setText("一辈子");
						}else if(getTime(date).contains(""+(wheelTime.getEND_YEAR()+2))){
							tv_wish_dead_time.setText("无期限");
						}else if (result > 0) {
							tv_wish_dead_time.setText(getTime(date));
						}else{
							tv_wish_dead_time.setText(currentDates);
						}
						tv_wish_dead_time.setTextColor(getResources().getColor(R.color.color_1a1a1c));
					}
				});
			 break;
		default:
			break;
		}

	}

	/**
	 * Builds a new formatter on each call, so every caller gets its own instance.
	 */
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}
	public   void addWish(){
		RequestParams params = new RequestParams();
		final   String  userId=WishsConfig.getUser().getUserId();
		params.put("creatUserId",userId);
		params.put("textContent",et_content.getText().toString());
		// With no tag chosen, both labelId and labelText are sent as empty strings rather than
		// left out.
		if(StringUtils.isEmpty(labelId)){
			params.put("labelId","");
			params.put("labelText","");
		}else{
			params.put("labelId",labelId);
			params.put("labelText",tv_wish_type.getText().toString());
		}
		// If the placeholder is still shown, which only journey mode allows, the term defaults to
		// 无期限.
		if(!tv_wish_dead_time.getText().toString().trim().equals(getResources().getString(R.string.choose_limite))){
			params.put("wishTerm",tv_wish_dead_time.getText().toString());
		}else{
			params.put("wishTerm","无期限");
		}
		
		params.put("canView",isCanView);
		params.put("pwishId",pwishId);
		StringBuffer wishEnclosureUnion=new StringBuffer();
		// Each path is followed by a comma and the trailing one is removed, so ["a","b"] becomes
		// "a,b". An empty list sends "".
		for(int i=0;i<upLoadPaths.size();i++){
			wishEnclosureUnion.append(upLoadPaths.get(i)).append(",");
		}
		if(upLoadPaths.size()==0){
			params.put("wishEnclosureUnion","");
		}else{
			String  res= wishEnclosureUnion.substring(0,wishEnclosureUnion.length()-1);
			params.put("wishEnclosureUnion",res);
		}
		HttpClient.post("http://app.example/v2X/wish/creatWish", params, activity,
				new HttpListener<ResponseResult>()
				{
					@Override
					public void handMessage(ResponseResult obj)
					{
						if (obj != null)
						{
							// Code "0" means success, with the new wishId taken from the result
							// JSON.
							if ("0".equals(obj.getCode()))
							{
								final   String wishId= JSONUtils.getJSONString(obj.getResult(), "wishId");
								final   ArrayList<TWishImage> images=new ArrayList<TWishImage>();
								// Each local path becomes one record, whose file number is its
								// list index as a string.
								for(int i=0;i<paths.size();i++){
									TWishImage  tWishImage=new TWishImage();
									tWishImage.setUserId(userId);
									tWishImage.setFileNo(""+i);
									tWishImage.setImagePath(paths.get(i));
									tWishImage.setWishId(wishId);
									images.add(tWishImage);
								}
								// Without images the screen finishes at once and shows no success
								// toast.
								if(images.size()==0){
							    	    Intent intent = new Intent();
							    		intent.putExtra("wishId", wishId);
							    		AddWishActivity.this.setResult(RESULT_OK, intent);
							    		AddWishActivity.this.finish();
								}else{
									// The result is returned only after the database callback
									// fires, so the caller sees the images already stored.
									TImagePathDao.update(images, new DBCallBack<TWishImage>() {
										@Override
										public void onResult(TWishImage object) {
											if(StringUtils.isEmpty(pwishId)){
												 ToastHelper.shortShow(activity,"发布愿望成功");
											}else{
											     ToastHelper.shortShow(activity,"发布心路历程成功");
											}	
											
											Intent intent = new Intent();
								    		intent.putExtra("wishId", wishId);
								    		AddWishActivity.this.setResult(RESULT_OK, intent);
								    		AddWishActivity.this.finish();
										}
									});
								}

							}else{
								ToastHelper.shortShow(activity, obj.getMsg());
								// Only a server-reported failure re-enables submitting. A null
								// response leaves isFirst false.
								isFirst = true;
							}
						}
					}
				});
	}

	/**
	 * Guards against sending the same post twice, and is declared after use, which is legal for
	 * fields.
	 */
	private boolean isFirst = true;
}
