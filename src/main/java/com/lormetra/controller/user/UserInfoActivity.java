/*
 * Shows and edits the stored user's profile: nickname, gender, birthday, district, signature and
 * avatar. Each edit posts a single field to the server. On result code "0" the callback copies the
 * server's value into the shared User, saves it through WishsConfig.setUser and sets
 * NotifyCenter.isChange. The avatar comes from the camera, after a runtime permission with request
 * code 3, or from the GalleryFinal picker. The nickname and signature dialog passes its text to
 * its listener through the WishsConfig key "nickName_signature". Without the "isSetting" extra,
 * the screen cannot be left until a nickname is set, and btn_come_wish checks the nickname before
 * moving on.
 */
package com.lormetra.controller.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.picker.DatePicker;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.MainActivity;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.dialog.DialogListener;
import com.lormetra.controller.message.MessageFragment;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.User;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.AppManager;
import com.lormetra.utils.FileUtils;
import com.lormetra.utils.ImageLoaderHelper;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.RoundImageView;
import com.lormetra.view.ToastHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 完善信息界面
 */
@SuppressLint({ "NewApi", "ResourceAsColor", "HandlerLeak", "SimpleDateFormat" })
public class UserInfoActivity extends BaseActivity implements OnClickListener,TextWatcher {
	protected static final byte UPLOAD_AVATAR = 4;
	// 是否是完善信息界面
	private boolean isWanshan = false;
	// Shared profile object from WishsConfig, read again in onResume; the save callbacks change it
	// in place and persist it with WishsConfig.setUser.
	private User user=null;
	// Built in initView and passed to the gallery picker: camera, edit, rotate and square crop on,
	// preview off.
	private FunctionConfig functionConfig;
	// Given to GalleryFinal.openGallerySingle; the picked photo comes back through
	// mOnHanlderResultCallback, not onActivityResult.
	public final int REQUEST_CODE_GALLERY = 1001;
	// File URI the camera writes its photo into; it is set just before each capture starts and
	// read back in onActivityResult.
	private Uri mCaptureUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info); 
		// Pairs with onSaveInstanceState, so a recreated activity still knows where the camera
		// wrote the photo.
		if (savedInstanceState != null) {
			mCaptureUri = savedInstanceState.getParcelable("mCaptureUri");
		}
		user=WishsConfig.getUser();
		// Taken once at creation and compared against by btn_come_wish; this call needs getUser to
		// return a user at creation time.
		originalNickName=user.getNickName();
		initView();
		// A non-empty "isSetting" extra selects settings mode, which shows a back button and hides
		// btn_come_wish; without it, backAction and onKeyDown refuse to leave while the nickname
		// is empty.
		String isSetting=getIntent().getStringExtra("isSetting");
		if (!StringUtils.isEmpty(isSetting)) {
			showNav(true,R.string.userinfo);
			btn_come_wish.setVisibility(View.GONE);
			isWanshan=false;
		}else {
			showNav(false,getString(R.string.wanshan));
			isWanshan=true;
		}
		// Placeholder only; showContentDialog replaces this dialog each time it opens.
		dialog=new Dialog(this,R.style.MyDialog);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 相机打开期间界面可能被系统回收，拍照结果回来时还要用到这个地址
		outState.putParcelable("mCaptureUri", mCaptureUri);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read again because the save callbacks and other screens store changes through
		// WishsConfig.setUser; this keeps the views current after returning from the camera, the
		// gallery or another screen.
		user=WishsConfig.getUser();
		if (user!=null) {
			// A view is only overwritten when its value is non-empty, so an empty field leaves the
			// text already shown.
			if (!StringUtils.isEmpty(user.getNickName())) {
				tv_nickname.setText(user.getNickName());
			}
			if (!StringUtils.isEmpty(user.getGender())) {
				// Gender "1" selects the man icon and "2" the woman icon; any other value leaves
				// the selection as it was.
				if ("1".equals(user.getGender())) {
					iv_man.setSelected(true);
					iv_woman.setSelected(false);
				}else if ("2".equals(user.getGender())) {
					iv_woman.setSelected(true);
					iv_man.setSelected(false);
				}
			}
			if (!StringUtils.isEmpty(user.getBirthday())) {
				tv_birthday.setText(user.getBirthday());
			}
			if (!StringUtils.isEmpty(user.getAutograph())) {
				tv_signature.setText(user.getAutograph());
			}
			if (!StringUtils.isEmpty(user.getDistrict())) {
				tv_address.setText(user.getDistrict());
			}
			if (!StringUtils.isEmpty(user.getAvatar())) {
				ImageLoaderHelper.displayImage(iv_head, user.getAvatar() );
			}
		}
	}
	
	private RoundImageView iv_head;
	private TextView tv_nickname;
	private ImageView iv_man, iv_woman;
	private TextView tv_birthday;
	private TextView tv_address;
	private TextView tv_signature;
	private Button btn_come_wish;
	private RelativeLayout rl_nickname, rl_birthday, rl_address, rl_signature;

	// Builds the gallery config, binds the views, makes this activity the click listener for the
	// editable rows, and fills the views from the user by the same rules as onResume, which runs
	// again right after onCreate.
	private void initView() {
		functionConfig = new FunctionConfig.Builder()
				.setEnableCamera(true)
				.setEnableEdit(true)
				.setEnableCrop(true)
				.setEnableRotate(true)
				.setCropSquare(true)
				.setEnablePreview(false)
				.build();
		iv_head = (RoundImageView) findViewById(R.id.iv_head);
		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		iv_man = (ImageView) findViewById(R.id.iv_man);
		iv_woman = (ImageView) findViewById(R.id.iv_woman);

		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		tv_address = (TextView) findViewById(R.id.tv_address);
		rl_signature = (RelativeLayout) findViewById(R.id.rl_signature);
		tv_signature = (TextView) findViewById(R.id.tv_signature);
		
		iv_head.setOnClickListener(this);
		rl_nickname.setOnClickListener(this);
		rl_signature.setOnClickListener(this);
		iv_man.setOnClickListener(this);
		iv_woman.setOnClickListener(this);
		rl_birthday.setOnClickListener(this);
		
		btn_come_wish = (Button) findViewById(R.id.btn_come_wish);
		btn_come_wish.setOnClickListener(this);
		rl_nickname.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		
		if (user!=null) {
			if (!StringUtils.isEmpty(user.getNickName())) {
				tv_nickname.setText(user.getNickName());
			}
			if (!StringUtils.isEmpty(user.getGender())) {
				if ("1".equals(user.getGender())) {
					iv_man.setSelected(true);
					iv_woman.setSelected(false);
				}else if ("2".equals(user.getGender())) {
					iv_woman.setSelected(true);
					iv_man.setSelected(false);
				}
			}
			if (!StringUtils.isEmpty(user.getBirthday())) {
				tv_birthday.setText(user.getBirthday());
			}
			if (!StringUtils.isEmpty(user.getAutograph())) {
				tv_signature.setText(user.getAutograph());
			}
			if (!StringUtils.isEmpty(user.getDistrict())) {
				tv_address.setText(user.getDistrict());
			}
			if (!StringUtils.isEmpty(user.getAvatar())) {
				ImageLoaderHelper.displayImage(iv_head, user.getAvatar() );
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 3 matches the requestPermissions call in the avatar dialog's camera branch.
		if (requestCode == 3) {
			for (int i = 0; i < permissions.length; i++) {
				switch (permissions[i]) {
					case Manifest.permission.CAMERA:
						// On grant, the capture that was delayed for the permission starts here,
						// with the same file setup and CAPTURE_PHOTO code as the direct path in
						// onClick; a denial only shows a toast.
						if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							mCaptureUri = Uri.fromFile(new File(FileUtils.createFile(activity,1)));
							startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
							MediaStore.EXTRA_OUTPUT, mCaptureUri),	CAPTURE_PHOTO);
						} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
							ToastHelper.shortShow(activity, "应用没有拍照权限，请授权！");
						} else {
							ToastHelper.shortShow(activity, "应用没有拍照权限，请授权！");
						}
					break;
					default:
					break;
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 上传头像
		case R.id.iv_head:
			// The first listener handles the camera choice and the second the gallery choice.
			DialogHelper.showTakePicturePopupWindow(activity, new DialogListener() {
				@Override
				public void handleMessage() {
					// Without the camera permission, this only asks for it; the capture itself is
					// started from onRequestPermissionsResult once the permission is granted.
					if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, 3); // 申请的权限
						if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)){
							return;
						}
					}else {
						mCaptureUri = Uri.fromFile(new File(FileUtils.createFile(activity,1)));
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
						ActivityUtils.switchToForResult(activity, intent, CAPTURE_PHOTO);
					}
				}
			}, new DialogListener() {
				@Override
				public void handleMessage() {
					// Single-photo pick with crop settings; its result arrives in
					// mOnHanlderResultCallback.
					GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY,functionConfig, mOnHanlderResultCallback);
				}
			});
			
			break;
		
		case R.id.rl_nickname:
			showContentDialog("1", activity, user, new DialogListener() {//昵称
				@Override
				public void handleMessage() {
					// The dialog stored the trimmed text under this key just before calling the
					// listener. Text equal to the current nickname, for example "Amy" kept as
					// "Amy", only closes the dialog. Text with emoji gets a toast. Any other text
					// goes to saveNickName, which closes the dialog only when the server accepts
					// it.
					String comments=WishsConfig.getString("nickName_signature", "");
					if (StringUtils.isNotEmpty(comments)) {
						if (comments.equals(user.getNickName())) {
							dialog.dismiss();
						}else {
							if (StringUtils.isContainsEmoji(comments)) {
								ToastHelper.shortShow(activity, "该昵称已被占用,换一个试试");
							}else {
								saveNickName(user,comments);
							}
						}
					} else {
						ToastHelper.shortShow(activity, R.string.nickname_no);
					}
				}
			});
			break;

		case R.id.iv_woman://女
			// The highlight changes before the server replies; on failure only a toast appears,
			// and the icons are redrawn from the stored user on the next onResume.
			iv_woman.setSelected(true);
			iv_man.setSelected(false);
			saveSex(user,"2");
			break;

		case R.id.iv_man://男
			iv_man.setSelected(true);
			iv_woman.setSelected(false);
			saveSex(user,"1");
			break;

		case R.id.rl_birthday:
			setYMD();
			break;

		case R.id.rl_address:
			setCitys();
			break;

		case R.id.rl_signature:
			showContentDialog("2", activity, user, new DialogListener() {//个性签名
				@Override
				public void handleMessage() {
					// Unlike the nickname, the signature may be empty; the dialog stores it and
					// closes without checking.
					String comments=WishsConfig.getString("nickName_signature", "");
					saveAutograph(user, comments);
				}
			});
			break;
			
		case R.id.btn_come_wish:
			// Three checks keep the user here: the nickname is missing, it contains emoji, or
			// getVerifyNickName is "1" and the nickname still equals originalNickName. A
			// successful saveNickName resets the flag to "0", so after a rename the third check
			// passes; with flag "1", original "A" and current "A", a toast appears and nothing
			// else happens.
			if (user==null||StringUtils.isEmpty(user.getNickName())) {
				ToastHelper.shortShow(activity, R.string.nickname_no);
				return;
			}else {
				if (StringUtils.isContainsEmoji(user.getNickName().toString())) {
					ToastHelper.shortShow(activity, "该昵称已被占用,换一个试试");
					return;
				}
				if ("1".equals(user.getVerifyNickName())) {
					if (user.getNickName().equals(originalNickName)) {
						ToastHelper.shortShow(activity, "该昵称已被占用,换一个试试");
						return;
					}
				}
			}
			BaseActivity currentActivity=AppManager.getAppManager().currentActivity();
			NotifyCenter.isLogin=true;
			// With no current activity tracked by AppManager, this starts MainActivity. Otherwise
			// it closes the login screen, sets the NotifyCenter flags, refreshes the message
			// notices and returns RESULT_OK to the caller. NotifyCenter.isLogin is set in both
			// cases.
			if (currentActivity==null) {
				Intent i=new Intent(activity, MainActivity.class);
				startActivity(i);
				finish();
			}else {
				if (LoginActivity.loginActivity!=null) {
					LoginActivity.loginActivity.finish();
				}
				NotifyCenter.isChange=true;
				if (MessageFragment.messageFragment!=null) {
					MessageFragment.messageFragment.getNotice(false);
				}
				NotifyCenter.isHandlerBlack=true;
				NotifyCenter.isLoadFind=true;
				// The intent only carries the result back; it names the current activity's class
				// but is not started.
				Intent i=new Intent(activity, currentActivity.getClass());
				setResult(RESULT_OK,i);
				finish();
			}
			break;
		}
	}
	
	/**
	 * 生日
	 */
	public void setYMD() {
		
		DatePicker picker = new DatePicker(this, DatePicker.YEAR_MONTH_DAY);
		// The year range is 1940–2016. A stored birthday is split on "-" and expects three numeric
		// parts, so "1995-07-20" preselects 1995, 7, 20; with no birthday the picker starts at
		// 1990-1-1.
		picker.setRange(1940, 2016);
		if (user!=null) {
			if (StringUtils.isNotEmpty(user.getBirthday())) {
				String[] bd=user.getBirthday().split("-");
				picker.setSelectedItem(Integer.parseInt(bd[0]),Integer.parseInt(bd[1]), Integer.parseInt(bd[2]));
			}else {
				picker.setSelectedItem(1990,1, 1);
			}
		}else {
			picker.setSelectedItem(1990,1, 1);
		}
		picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
			@Override
			public void onDatePicked(String year, String month, String day) {
				// The label is updated before the request is sent, and the value to save is read
				// back from it.
				tv_birthday.setText(year + "-" + month + "-" + day);
				String birthday=tv_birthday.getText().toString();
				saveBirthday(user,birthday);
			}
		});
		picker.show();
	}

	/**
	 * 城市
	 */
	public void setCitys() {
		ArrayList<AddressPicker.Province> data = new ArrayList<>();
		// The province, city and county tree is parsed by fastjson from the asset city.json; the
		// starting selection is always the same fixed entry, whatever district is stored.
		String json = AssetsUtils.readText(this, "city.json");
		data.addAll(JSON.parseArray(json, AddressPicker.Province.class));
		AddressPicker picker = new AddressPicker(this, data);
		picker.setSelectedItem("北京市", "北京市", "昌平区");
		picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
			@Override
			public void onAddressPicked(AddressPicker.Province province, AddressPicker.City city, AddressPicker.County county) {
				// The three names are joined with single spaces; saveDistrict turns the commas in
				// the server's reply into spaces, so the stored value has the same form as the
				// label.
				String citys=province.getAreaName() + " " + city.getAreaName() + " " + county.getAreaName();
				tv_address.setText(citys);
				saveDistrict(user,citys);
			}
		});
		picker.show();
	}
	
		// Posts userId and newNickName. On code "0" it closes the edit dialog, stores the server's
		// "newNickName", sets the verify flag to "0" and shows the typed text. Any other code
		// shows the server message and leaves the dialog open for another try. A null response is
		// ignored.
		public void saveNickName(final User user,String content){
			RequestParams params = new RequestParams();
			params.put("userId", user.getUserId());
			params.put("newNickName", content);
			HttpClient.post("https://api.wishes.example/v2X/user/modifyNickName", params, activity, new HttpListener<ResponseResult>() {
				@Override
				public void handMessage(ResponseResult obj) {
					if (obj!=null) {
						if ("0".equals(obj.getCode())) {
							dialog.dismiss();
							user.setNickName(JSONUtils.getJSONString(obj.getResult(), "newNickName"));
							user.setVerifyNickName("0");
							WishsConfig.setUser(user);
							NotifyCenter.isChange=true;
							tv_nickname.setText(content);
						}else {
							ToastHelper.shortShow(activity, obj.getMsg());
						}
					}
				}
			});
		}
		
		// Posts the gender code ("1" or "2") and stores the server's "gender" value; the server
		// message is shown as a toast on success as well as on failure.
		public void saveSex(final User user,String content){
			RequestParams params = new RequestParams();
			params.put("userId", user.getUserId());
			params.put("newGender", content);
			HttpClient.post("https://api.wishes.example/v2X/user/modifyGender", params, activity, new HttpListener<ResponseResult>() {
				@Override
				public void handMessage(ResponseResult obj) {
					if (obj!=null) {
						if ("0".equals(obj.getCode())) {
							user.setGender(JSONUtils.getJSONString(obj.getResult(), "gender"));
							WishsConfig.setUser(user);
							NotifyCenter.isChange=true;
							ToastHelper.shortShow(activity, obj.getMsg());
						}else {
							ToastHelper.shortShow(activity, obj.getMsg());
						}
					}
				}
			});
		}
		
		// On success nothing is shown, because setYMD has already written the label; the stored
		// birthday takes the server's "birthday" value.
		public void saveBirthday(final User user,String content){
			RequestParams params = new RequestParams();
			params.put("userId", user.getUserId());
			params.put("newBirthday", content);
			HttpClient.post("https://api.wishes.example/v2X/user/modifyBirthday", params, activity, new HttpListener<ResponseResult>() {
				@Override
				public void handMessage(ResponseResult obj) {
					if (obj!=null) {
						if ("0".equals(obj.getCode())) {
							user.setBirthday(JSONUtils.getJSONString(obj.getResult(), "birthday"));
							WishsConfig.setUser(user);
							NotifyCenter.isChange=true;
						}else {
							ToastHelper.shortShow(activity, obj.getMsg());
						}
					}
				}
			});
		}
		
		// The server's "district" value has its commas replaced by spaces before it is stored, so
		// "X,Y,Z" becomes "X Y Z".
		public void saveDistrict(final User user,String content){
			RequestParams params = new RequestParams();
			params.put("userId", user.getUserId());
			params.put("newDistrict", content);
			HttpClient.post("https://api.wishes.example/v2X/user/modifyDistrict", params, activity, new HttpListener<ResponseResult>() {
				@Override
				public void handMessage(ResponseResult obj) {
					if (obj!=null) {
						if ("0".equals(obj.getCode())) {
							String address=JSONUtils.getJSONString(obj.getResult(), "district").replaceAll(",", " ");
							user.setDistrict(address);
							WishsConfig.setUser(user);
							NotifyCenter.isChange=true;
						}else {
							ToastHelper.shortShow(activity, obj.getMsg());
						}
					}
				}
			});
		}
		
		// The label is set to the submitted text only after the server accepts it, while the
		// stored user takes the server's "autograph" value.
		public void saveAutograph(final User user,String content){
			RequestParams params = new RequestParams();
			params.put("userId", user.getUserId());
			params.put("newAutograph", content);
			HttpClient.post("https://api.wishes.example/v2X/user/modifyAutograph", params, activity, new HttpListener<ResponseResult>() {
				@Override
				public void handMessage(ResponseResult obj) {
					if (obj!=null) {
						if ("0".equals(obj.getCode())) {
							user.setAutograph(JSONUtils.getJSONString(obj.getResult(), "autograph"));
							WishsConfig.setUser(user);
							NotifyCenter.isChange=true;
							tv_signature.setText(content);
						}else {
							ToastHelper.shortShow(activity, obj.getMsg());
						}
					}
				}
			});
		}
		
		// Multipart upload through postUpload, sending the id under "loginUserId" instead of
		// "userId". If the file cannot be opened, the exception is printed and the request is
		// still sent. On success the stored avatar becomes the server's "realUserAvatarUrl",
		// replacing any local path saved earlier.
		public void saveHeaderView(final User user,String mCaptureUriPath){
			RequestParams params = new RequestParams();
			params.put("loginUserId", user.getUserId());
			try {
				params.put("userAvatar", new File(mCaptureUriPath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			HttpClient.postUpload("https://api.wishes.example/v2X/user/upLoadUserAvatar", params, activity, new HttpListener<ResponseResult>() {
				@Override
				public void handMessage(ResponseResult obj) {
					if (obj!=null) {
						if ("0".equals(obj.getCode())) {
							ToastHelper.shortShow(activity, "上传头像成功");
							user.setAvatar(JSONUtils.getJSONString(obj.getResult(), "realUserAvatarUrl"));
							WishsConfig.setUser(user);
							NotifyCenter.isChange=true;
						}else {
							ToastHelper.shortShow(activity, obj.getMsg());
						}
					}
				}
			});
		}

	// Only the first picked photo is used. Its local path is shown and saved as the avatar at
	// once, before the upload; a successful upload then replaces it with the server URL. A failed
	// pick is ignored.
	private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
		@Override
		public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
			if (resultList != null) {
				String mCaptureUriPath =resultList.get(0).getPhotoPath();
				if (mCaptureUriPath != null && mCaptureUriPath.length() > 0) {
					ImageLoaderHelper.displayImage(iv_head, mCaptureUriPath);
					user.setAvatar(mCaptureUriPath);
					WishsConfig.setUser(user);
					saveHeaderView(user,mCaptureUriPath);
				}
			}
		}

		@Override
		public void onHanlderFailure(int requestCode, String errorMsg) {
		}
	};
	// Request code for the camera activity; the camera permission request also uses 3, but its
	// reply goes to onRequestPermissionsResult instead.
	public static final byte CAPTURE_PHOTO = 3;
	public static final byte SELECT_PHOTO = 4;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only camera results are handled here; the photo is read from mCaptureUri, not from the
		// returned intent, so mCaptureUri must still be set, or restored from saved state, when
		// the result arrives.
		switch (requestCode) {
		case CAPTURE_PHOTO:
			if (RESULT_OK == resultCode) {
				if (!StringUtils.isEmpty(mCaptureUri.getPath())) {
					ImageLoaderHelper.displayNetHeaderImage(iv_head, mCaptureUri.getPath());
					saveHeaderView(user,mCaptureUri.getPath());
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void backAction(View sender) {
		// In the mode without the "isSetting" extra, an empty or whitespace-only nickname label
		// keeps the screen open and shows a toast instead.
		if (isWanshan) {
			if (StringUtils.isEmpty(tv_nickname.getText().toString().trim())) {
				ToastHelper.shortShow(activity, getString(R.string.input_nickname));
			}else {
				finish();
			}
		}else {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as backAction; false is returned for every key,
		// including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isWanshan) {
				if (StringUtils.isEmpty(tv_nickname.getText().toString().trim())) {
					ToastHelper.shortShow(activity, getString(R.string.input_nickname));
				}else {
					finish();
				}
			}else {
				finish();
			}
		}
		return false;
	}
	
	// Shared by showContentDialog, which creates and shows it, and by saveNickName, which closes
	// it after a successful rename.
	Dialog dialog=null;
	String originalNickName="";
	
	// Type "1" edits the nickname and type "2" the signature. The entered text reaches the
	// listener through the WishsConfig key "nickName_signature", not as an argument. The activity
	// parameter hides the inherited field of the same name.
	public void showContentDialog(final String type,final Activity activity,User user,final DialogListener listener){
		 dialog =new Dialog(activity, R.style.appupdate_dialog);
		 dialog.setContentView(R.layout.dialog_caidan);
		 dialog.show();
		 dialog.setCancelable(true);
		 dialog.setCanceledOnTouchOutside(true);
		 final TextView title=(TextView) dialog.findViewById(R.id.tv_title);
		 final EditText et_content_=(EditText) dialog.findViewById(R.id.et_content_);
		 et_content_.setSingleLine(false);  
		 et_content_.setHorizontallyScrolling(false);  
		 et_content_.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// If the text goes over the limit (24 for a nickname, 64 for a signature, counted
				// by StringUtils.getWordCount), its last character is removed. Editing the
				// Editable here runs this watcher again, so pasting text that counts 26 against a
				// limit of 24 is cut from the end until it fits.
				if ("1".equals(type)) {
					int counterMax=24;
					if (StringUtils.getWordCount(s.toString())>counterMax) {
						int selEndIndex = s.length()-1;
						s.delete(selEndIndex, selEndIndex+1);
					}
				}else if ("2".equals(type)) {
					int counterMax=64;
					if (StringUtils.getWordCount(s.toString())>counterMax) {
						int selEndIndex = s.length()-1;
						s.delete(selEndIndex, selEndIndex+1);
					}
				}
			}
		});
		 
		// The current value is pre-filled and the cursor placed at its end; the hint shows only
		// when there is no value.
		if ("1".equals(type)) {
			title.setText("昵称");
			et_content_.setHint("请输入昵称");
			if (user!=null&&StringUtils.isNotEmpty(user.getNickName())) {
				et_content_.setText(user.getNickName());
				et_content_.setSelection(user.getNickName().length());
			}else {
				et_content_.setHint("请输入昵称");
			}
		}else if ("2".equals(type)) {
			title.setText("个性签名");
			et_content_.setHint("请输入个性签名");
			if (user!=null&&StringUtils.isNotEmpty(user.getAutograph())) {
				et_content_.setText(user.getAutograph());
				et_content_.setSelection(user.getAutograph().length());
			}else {
				et_content_.setHint("请输入个性签名");
			}
		}
		
		//打开软键盘
		InputMethodManager im = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the soft keyboard as the dialog opens; both buttons hide it again.
		im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		TextView tv_confirm=(TextView) dialog.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String comments=et_content_.getText().toString().trim();
				//关闭软键盘（在对话框关掉之前，那时输入框还有窗口）
				im.hideSoftInputFromWindow(et_content_.getWindowToken(), 0);
				// An empty nickname gets a toast and the dialog stays open; a non-empty one goes
				// to the listener, which closes the dialog itself. A signature is handed on even
				// when empty, and the dialog closes straight away, without waiting for the server.
				if ("1".equals(type)) {
					if (!StringUtils.isEmpty(comments)) {
						WishsConfig.putString("nickName_signature", comments);
						if (listener!=null) {
							listener.handleMessage();
						}
					}else {
						ToastHelper.shortShow(activity, R.string.nickname_no);
					}
				}else {
					WishsConfig.putString("nickName_signature", comments);
					if (listener!=null) {
						listener.handleMessage();
					}
					dialog.dismiss();
				}
			}
		});
		// Cancel hides the keyboard and closes the dialog without storing anything.
		dialog.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				im.hideSoftInputFromWindow(et_content_.getWindowToken(), 0);
				dialog.dismiss();
			}
		});
	}

	// The activity's own TextWatcher callbacks do nothing; the edit dialog registers a separate
	// watcher for its length limit.
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
