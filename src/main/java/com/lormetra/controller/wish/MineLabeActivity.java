/*
 * Lists the labels a user takes part in and opens a label's wish list on tap. The viewed user's id
 * comes from the loginUserid extra. When it equals the logged-in user, the header row for adding a
 * label is shown; otherwise that row is hidden and the title changes. RequestMineLabe fetches the
 * labels and is called from both initView and onResume, so the list loads on start and again
 * whenever the screen returns. Adding a label opens TagLibraryActivity for a result, posts the
 * chosen label id, and reloads the list on success.
 */
package com.lormetra.controller.wish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.lormetra.Constant.NotifyCenter;
import com.lormetra.R;
import com.lormetra.adapter.MineLabeAdapter;
import com.lormetra.config.WishsConfig;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.http.HttpClient;
import com.lormetra.http.HttpListener;
import com.lormetra.http.ResponseResult;
import com.lormetra.model.TagBean;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.JSONUtils;
import com.lormetra.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 我的标签组
 */
public class MineLabeActivity extends BaseActivity implements View.OnClickListener {
	private ListView mine_labe_list;// 我的标签组列表
	private MineLabeAdapter adapter;
	private List<TagBean> datas;
	/**
	 * Id of the user whose labels are shown, which may differ from the logged-in user.
	 */
	private String loginUserid;
	/**
	 * Request code for the label library, matched again in onActivityResult.
	 */
	public final static byte MINELABEL = 4; // 我的标签
	private int type;
	private RelativeLayout rl_add_mine_label, rl_null;
	private String labelId, nickName, avatar;
	private TextView tv_mine_label_null;
	private RelativeLayout rl_mine_label;
	private ImageView iv_mine_label_arrow;
	int positionClick = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_labe);
		initData();
		initView();
	}

	private void initData() {
		loginUserid = getIntent().getStringExtra("loginUserid");
		type = getIntent().getExtras().getInt("type");
		nickName = getIntent().getStringExtra("nickName");
		avatar = getIntent().getStringExtra("avatar");
	}

	public void initView() {
		rl_mine_label = (RelativeLayout) findViewById(R.id.rl_mine_label);
		tv_mine_label_null = (TextView) findViewById(R.id.tv_mine_label_null);
		iv_mine_label_arrow = (ImageView) findViewById(R.id.iv_mine_label_arrow);
		rl_null = (RelativeLayout) findViewById(R.id.rl_null);
		mine_labe_list = (ListView) findViewById(R.id.mine_labe_list);
		// The header holds the add-label row and is added before any adapter is attached, which
		// older ListView versions require.
		View view = View.inflate(activity, R.layout.wish_mine_label_part, null);
		rl_add_mine_label = (RelativeLayout) view.findViewById(R.id.rl_add_mine_label);
		rl_add_mine_label.setOnClickListener(this);
		mine_labe_list.addHeaderView(view);
		datas = new ArrayList<TagBean>();
		adapter = new MineLabeAdapter(datas, activity);
		// Only the logged-in owner of this list sees the add row; any other viewer gets the
		// other-user title.
		if (NotifyCenter.isLogin && WishsConfig.getUser().getUserId().equals(loginUserid)) {
			rl_add_mine_label.setVisibility(View.VISIBLE);
			showNav(true, R.string.mine_labe);
		} else {
			rl_add_mine_label.setVisibility(View.GONE);
			showNav(true, R.string.ta_labe);
		}
		RequestMineLabe();
		mine_labe_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 1) return; // 头部行（“加入新标签”下的空隙）
				positionClick = position;
				// The header is row 0, so list position 1 maps to datas index 0.
				TagBean bean = datas.get(position - 1);
				Intent intent = new Intent(activity, LabelsWishesActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("labelName", bean.getLabelName());
				intent.putExtra("labelId", bean.getLabelId());
				// Passes the viewed user's id under the same loginUserid key that
				// LabelsWishesActivity reads.
				intent.putExtra("loginUserid", loginUserid);
				intent.putExtra("nickName", nickName);
				intent.putExtra("avatar", avatar);
				startActivity(intent);

			}
		});
	}

	/**
	 * 我的标签组
	 */
	private void RequestMineLabe() {
		RequestParams params = new RequestParams();

		// When logged in, loginUserid is the session user, and otherUserId is empty for one's own
		// list or the viewed id otherwise; when logged out, loginUserid is empty and otherUserId
		// is the viewed id. The key here ends in lowercase id.
		if (NotifyCenter.isLogin) {
			String userid = WishsConfig.getUser().getUserId();
			params.put("loginUserid", userid);
			if (loginUserid.equals(userid)) {
				// 查看自己
				params.put("otherUserId", "");
			} else {
				// 查看别人
				params.put("otherUserId", loginUserid);
			}
		} else {
			// 非登录中查看
			params.put("loginUserid", "");
			params.put("otherUserId", loginUserid);
		}

		HttpClient.post("http://app.example/v2X/label/getInvolvementLabel", params, activity,
				new HttpListener<ResponseResult>() {
			@Override
			public void handMessage(ResponseResult obj) {
				if (obj != null) {
					if ("0".equals(obj.getCode())) {
						// Cleared only on a success code, so a failed reload keeps the previous
						// labels.
						datas.clear();

						try {
							List<TagBean> list = JSONUtils.jsonArrayToListBean(TagBean.class,
									obj.getResult().getJSONArray("labelList"));
							datas.addAll(list);
							// An empty result is split by viewer: the owner sees the
							// mine_label_null prompt, while others also lose the label header
							// section and arrow and see other_label_null.
							if (datas.size() == 0 && NotifyCenter.isLogin
									&& WishsConfig.getUser().getUserId().equals(loginUserid)) {
								rl_null.setVisibility(View.VISIBLE);
								tv_mine_label_null.setText(R.string.mine_label_null);
							} else if (datas.size() == 0) {
								rl_mine_label.setVisibility(View.GONE);
								rl_null.setVisibility(View.VISIBLE);
								iv_mine_label_arrow.setVisibility(View.GONE);
								tv_mine_label_null.setText(R.string.other_label_null);
							} else {
								rl_mine_label.setVisibility(View.VISIBLE);
								rl_null.setVisibility(View.GONE);
							}
							// The adapter is attached on each successful load; the header was
							// already added in initView.
							mine_labe_list.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						ToastHelper.shortShow(activity, obj.getMsg());
					}
				}
			}
		});

	}

	/**
	 * 点击+号跳转到标签库，添加参与者标签
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_add_mine_label:
			// 点击+号，标签库，参与者标签
			MobclickAgent.onEvent(activity, "Yw_07");
			Intent intent = new Intent(activity, TagLibraryActivity.class);
			intent.putExtra("type", "wish");
			// Uses MINELABEL as the request code so onActivityResult can recognise the returned
			// label.
			ActivityUtils.switchToForResult(activity, intent, MINELABEL);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case MINELABEL:
			// Needs both RESULT_OK and a data intent; the label id is read from the extra spelled
			// LableId.
			if (RESULT_OK == resultCode && data != null) {
				data.getStringExtra("NAME");
				labelId = data.getStringExtra("LableId");
				RequestAddParticipantLabel(labelId);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 添加标签
	 * 
	 * @param labelId
	 *            参与者标签ID
	 */
	private void RequestAddParticipantLabel(String labelId) {
		RequestParams params = new RequestParams();
		params.put("labelId", labelId);
		// The label is added for the logged-in user, whatever list is on screen.
		params.put("loginUserId", WishsConfig.getUser().getUserId());
		HttpClient.post("http://app.example/v2X/label/addParticipantLabel", params, activity,
				new HttpListener<ResponseResult>() {
			@Override
			public void handMessage(ResponseResult obj) {
				if (obj != null) {
					if ("0".equals(obj.getCode())) {
						// On success the whole list is fetched again instead of inserting the
						// label locally.
						RequestMineLabe();
					} else {
						ToastHelper.shortShow(activity, obj.getMsg());
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so the first display sends this request twice; returning
		// from a label's wish list or from the label library also reloads.
		RequestMineLabe();
	}

}
