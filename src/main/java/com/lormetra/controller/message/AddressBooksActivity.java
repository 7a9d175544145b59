/*
 * Shows the signed-in user's followed users ("1") or fans ("2"), fetched from the server, each
 * given a first-letter section from its nickname's pinyin, then sorted and listed beside a letter
 * sidebar for jumping. onCreate picks the mode from the "guanzhu_or_fensi" extra. With the extra
 * there is one fixed list whose rows open the other user's wish page. Without it, a radio group
 * switches between the two lists and rows open a chat. getData is the single loading path: it
 * refills the contacts list the adapter displays, then updates the empty-state view and the count.
 */
package com.lormetra.controller.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lormetra.R;
import com.lormetra.adapter.ContactAdapter;
import com.lormetra.adapter.EaseUI.ChatActivity;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.ContactBean;
import com.lormetra.model.User;
import com.lormetra.utils.JSONUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.CharacterParser;
import com.lormetra.view.PinyinComparator;
import com.lormetra.view.SideBar;
import com.lormetra.view.ToastHelper;
import com.lormetra.view.XListVIew.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * AddressBooksActivity:通讯录页面
 */
public class AddressBooksActivity extends BaseActivity implements XListView.IXListViewListener{
	private SideBar sideBar;
	private ListView lv_contact;
	private RadioGroup rg_address;
	private RadioButton rb_concern;
	private RadioButton rb_fans;
	private TextView tv_number_count;
	public RelativeLayout rl_null;
	private TextView tv_focus_null;
	private ImageView iv_focus_null;
	
	private ContactAdapter adapter;
	List<ContactBean> contacts = new ArrayList<ContactBean>();
	
	/**
	 * 用于将名字转为拼音存储展示Ext:赵括->ZHAOKUO
	 */
	private CharacterParser characterParser;
	
	/**
	 * ComParator：比较类
	 */
	private PinyinComparator pinyinComparator;

	private User user = null;
	/**
	 * Names the list shown, "1" for follows and "2" for fans; onCreate replaces it with the
	 * launching extra, which may be null.
	 */
	private String type = "1";
	
	/**
	 * True when no list type was passed in; it decides whether a row opens a chat or the other
	 * user's wish page.
	 */
	boolean isShowAll = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 获取 CharacterParser 对象
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
		
		// Read before initView, which hands the user to the adapter.
		user = WishsConfig.getUser();
		initView();
		
		// initView already set the adapter's type from the default "1", so the adapter is given
		// the passed type again below.
		type = getIntent().getStringExtra("guanzhu_or_fensi");
		if (StringUtils.isNotEmpty(type)) {
			isShowAll = false;
			if ("1".equals(type)) {
				showNavRightImg(true, true, R.string.dynamic, R.drawable.add_friends, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(activity, AddFriendActivity.class);
						startActivity(i);
					}
				});			
			} else {
				showNavRightImg(true, true, R.string.fans, R.drawable.add_friends, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(activity, AddFriendActivity.class);
						startActivity(i);
					}
				});			
			}
			adapter.setType(type);
			getData(type);
		} else {
			isShowAll = true;
			// Without the extra, type may be null here; onResume, which follows onCreate, resets
			// it to "1" before its own fetch.
			showRadioGroup(R.drawable.add_friends, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(activity, AddFriendActivity.class);
					startActivity(i);
				}
			});
			getData("1");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so the list is requested again then and on each return
		// to this screen, always for the current type.
		if (StringUtils.isEmpty(type)) {
			type = "1";
		}
		getData(type);
	}

	public void initView() {
		sideBar = (SideBar) findViewById(R.id.sideBar);
		lv_contact = (ListView) findViewById(R.id.lv_contact);
		rg_address = (RadioGroup) findViewById(R.id.rg_address);
		rb_concern = (RadioButton) findViewById(R.id.rb_concern);
		rb_fans = (RadioButton) findViewById(R.id.rb_fans);
		tv_number_count = (TextView) findViewById(R.id.tv_number_count);
		tv_focus_null = (TextView) findViewById(R.id.tv_focus_null);
		iv_focus_null = (ImageView) findViewById(R.id.iv_focus_null);
		//我的关注、粉丝数据为空时显示
		rl_null = (RelativeLayout) findViewById(R.id.rl_null);
		rl_null.setVisibility(View.GONE);
		
		rg_address.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tabs stores the new type, so a later onResume refetches the same tab,
				// and reloads that list at once.
				switch (checkedId) {
				case R.id.rb_concern:
					rb_concern.setChecked(true);
					rb_fans.setChecked(false);
					type = "1";
					adapter.setType(type);
					getData(type);
					break;
				case R.id.rb_fans:
					rb_fans.setChecked(true);
					rb_concern.setChecked(false);
					type = "2";
					adapter.setType(type);
					getData(type);
					break;
				default:
					break;
				}
			}
		});

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lv_contact.setSelection(position);
				}

			}
		});
		
		// The adapter is given the contacts list that getData refills in place and then notifies
		// on.
		adapter = new ContactAdapter(contacts, activity, user);
		adapter.setType(type);
		lv_contact.setAdapter(adapter);
	
	}

	public void getData(final String type) {
		RequestParams params = new RequestParams();
		// With no signed-in user, the id is sent as an empty string.
		if (user != null) {
			params.put("loginUserId", user.getUserId());
		} else {
			params.put("loginUserId", "");
		}
		params.put("type", type);
		HttpClient.post("http://api.app.example/v2X/fans/getFollowOrFansList", params, activity, new HttpListener<ResponseResult>() {

			@Override
			public void handMessage(ResponseResult obj) {
				if (obj != null) {
					if ("0".equals(obj.getCode())) {
						try {
							// The list is cleared only once the reply code is "0"; a null reply or
							// any other code leaves the previous rows.
							contacts.clear();
							List<ContactBean> list = JSONUtils.jsonArrayToListBean(ContactBean.class, obj.getResult().getJSONArray("followOrFansList"));
							for (ContactBean contactBean : list) {
								contacts.add(contactBean);
							}
							// Sort letters are assigned before the sort and the redraw, so the
							// adapter sees every contact with its section.
							nameConverLetter();
							// 根据a-z进行排序源数据
							Collections.sort(contacts, pinyinComparator);
							// 刷新ListView
							adapter.notifyDataSetChanged();
							if ("1".equals(type)) {//关注
								if (list.isEmpty()) {
									rl_null.setVisibility(View.VISIBLE);
									tv_focus_null.setText("还没得关注的盆友哎/(ToT)/~~");
								} else {
									rl_null.setVisibility(View.GONE);
								}
								// The count is the size after refilling, so 12 followed users
								// gives "12位关注".
								tv_number_count.setText(contacts.size() + "位关注");
							} else if ("2".equals(type)) {//粉丝
								if (list.isEmpty()) {
									tv_focus_null.setText("您还没有Fans儿");
									rl_null.setVisibility(View.VISIBLE);
								} else {
									rl_null.setVisibility(View.GONE);
								}
								tv_number_count.setText(contacts.size() + "位粉丝");
							}
							// The row listener is set again on every successful load, and it reads
							// the row's contact from the adapter at click time.
							lv_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									ContactBean contactBean = (ContactBean) adapter.getItem(position);
									String username = "";
									String YNO = "";
									String avatar = "";
									if (contactBean != null) {
										username = contactBean.getNickName();
										YNO = contactBean.getYNO();
										avatar = contactBean.getAvatar();
									}
									// With a fixed list type, the row opens the other user's wish
									// page; in tab mode it opens a chat, passing nickname, user
									// id, avatar and YNO as extras.
									if (!isShowAll) {
										Intent i = new Intent(activity, OtherWishActivity.class);
										i.putExtra("otherUserId", contactBean.getUserId());
										startActivity(i);									
									} else {
										// 点击进入聊天页面
										Intent intent = new Intent(activity, ChatActivity.class);
										intent.putExtra("username", username);
										intent.putExtra("ortherUserId", contactBean.getUserId());
										intent.putExtra("avatar", avatar);
										intent.putExtra("isNewPerson", true);
										intent.putExtra("userId", YNO);
										startActivity(intent);
									}
								}

							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// Non-zero codes show the server's message and leave the list as it was.
						ToastHelper.shortShow(activity, obj.getMsg());
					}
				}
			}
		});
	}

	/**
	 * 字符转换成拼音（首字母）
	 */
	private void nameConverLetter() {
		// Sets each contact's sort letter in place from the spelling of its nickname; getData
		// calls this after refilling contacts and before sorting.
		for (int i = 0; i < contacts.size(); i++) {
			ContactBean contact = contacts.get(i);
			// 赵括->ZHAOKUO
			String pinyin = characterParser.getSpelling(contact.getNickName());
			// Only the first pinyin character picks the section, so "ZHAOKUO" gives "Z". Anything
			// outside A–Z, such as a digit, or an empty nickname, goes under "#".
			String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				contact.setSortLetters(sortString.toUpperCase());
			} else {
				contact.setSortLetters("#");
			}
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}
}
