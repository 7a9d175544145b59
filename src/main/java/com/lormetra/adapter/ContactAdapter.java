/*
 * Binds ContactBean rows for a contact list and shows a catalog letter at the start of each run of
 * equal sort letters. A header appears only where a row's letter differs from the previous row's,
 * so the list must be sorted by sortLetters to get one header per letter. The type value set
 * through setType affects two things: the icon shown for one-way relations, and whether headers
 * are hidden ("3"). getPositionForSection and getSectionForPosition map letters to rows through
 * the char code of a row's first sort letter.
 */
package com.lormetra.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lormetra.R;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.wish.OtherWishActivity;
import com.lormetra.model.ContactBean;
import com.lormetra.model.User;
import com.lormetra.utils.ImageLoaderHelper;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.RoundImageView;

import java.util.List;

/**
 * Contact list with letter headers and a relation icon chosen from mutual-follow state, the
 * viewer's gender and the list type. getPositionForSection gives the first row of a sort letter.
 */
public class ContactAdapter extends BaseAdapter  implements SectionIndexer, View.OnClickListener{
	private List<ContactBean> contact ;
	BaseActivity activity;
	private User user = null;
	/**
	 * Read as "1", "2" or "3"; null or any other value shows no one-way relation icon and keeps
	 * headers on.
	 */
	private String type;

	public void setType(String type) {
		this.type = type;
	}

	public ContactAdapter(List<ContactBean> contact,BaseActivity activity,User user) {
		this.contact = contact;
		this.activity = activity;
		this.user = user;
	}

	@Override
	public int getCount() {
		return contact.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position yields null rather than throwing.
		return position < contact.size() ? contact.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null || position < contact.size()) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_contact, null);
			viewHolder.iv_header = (RoundImageView) convertView
					.findViewById(R.id.iv_header);
			viewHolder.view_one = convertView
					.findViewById(R.id.view_one);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_gender = (TextView) convertView
					.findViewById(R.id.tv_gender);
			viewHolder.tv_catalog = (TextView) convertView
					.findViewById(R.id.tv_catalog);
			viewHolder.iv_relation = (ImageView) convertView
					.findViewById(R.id.iv_relation);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_name.setText(contact.get(position).getNickName());
		if (StringUtils.isNotEmpty(contact.get(position).getAge())){
			viewHolder.tv_gender.setText(contact.get(position).getAge());

		}else {
			// A contact without an age shows "≈18" instead.
			viewHolder.tv_gender.setText("≈18");
		}
		// With exactly one contact the view_one element is hidden.
		if (contact.size() == 1) {
			viewHolder.view_one.setVisibility(View.GONE);
		}
		String itemSex = contact.get(position).getGender();
		if (StringUtils.isNotEmpty(itemSex) && "1".equals(itemSex)) {
			viewHolder.tv_gender.setBackgroundResource(R.drawable.boy);
		} else if (StringUtils.isNotEmpty(itemSex) && "2".equals(itemSex)) {
			viewHolder.tv_gender.setBackgroundResource(R.drawable.girl);
		}
		ImageLoaderHelper
				.displayImage(viewHolder.iv_header, contact.get(position).getAvatar());
		// Mutual follow ("1"): the icon depends on both the viewer's gender and the contact's
		// gender, with four combinations; any other gender pairing leaves the icon as it was.
		if ("1".equals(contact.get(position).getIsmutualFocus())) {
			//互相关注
			if ("1".equals(user.getGender()) && "1".equals(itemSex)){//男和男
				viewHolder.iv_relation.setImageResource(R.drawable.relation_7);
			}else if ("1".equals(user.getGender()) && "2".equals(itemSex)){//男和女
				viewHolder.iv_relation.setImageResource(R.drawable.relation_6);
			}else if ("2".equals(user.getGender()) && "1".equals(itemSex)){//女和男
				viewHolder.iv_relation.setImageResource(R.drawable.relation_5);
			}else if ("2".equals(user.getGender()) && "2".equals(itemSex)){//女和女
				viewHolder.iv_relation.setImageResource(R.drawable.relation_8);
			}
		} else if ("0".equals(contact.get(position).getIsmutualFocus())) {
			// One-way follow ("0"): type "1" picks the icon from the viewer's gender only, and
			// type "2" picks it from the contact's gender only.
			if (StringUtils.isNotEmpty(type) && "1".equals(type)) {
				if ("1".equals(user.getGender())) {
					viewHolder.iv_relation.setImageResource(R.drawable.relation_3);
				} else if ("2".equals(user.getGender())) {
					viewHolder.iv_relation.setImageResource(R.drawable.relation_1);
				}
			} else if (StringUtils.isNotEmpty(type) && "2".equals(type)) {
				if ("1".equals(itemSex)) {
					viewHolder.iv_relation.setImageResource(R.drawable.relation_4);
				} else if ("2".equals(itemSex)) {
					viewHolder.iv_relation.setImageResource(R.drawable.relation_2);
				}
			}
		}
		// Type "3" hides every header; otherwise row 0 always shows its letter.
		if ("3".equals(type)){
			viewHolder.tv_catalog.setVisibility(View.GONE);
		}else if(position == 0){
			viewHolder.tv_catalog.setVisibility(View.VISIBLE);
			viewHolder.tv_catalog.setText(contact.get(position).getSortLetters());
		}else if(contact.get(position).getSortLetters().equals(contact.get(position-1).getSortLetters())){
			viewHolder.tv_catalog.setVisibility(View.GONE);
		}else{
			viewHolder.tv_catalog.setVisibility(View.VISIBLE);
			viewHolder.tv_catalog.setText(contact.get(position).getSortLetters());
		}
		viewHolder.iv_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, OtherWishActivity.class);
				// The user id is looked up in the list when the avatar is clicked, at this row's
				// position.
				intent.putExtra("otherUserId", contact.get(position).getUserId());
				activity.startActivity(intent);
			}
		});

		return convertView;
	}

	@Override
	public Object[] getSections() {
		return new Object[0];
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// 首字母为该字母的第一行，没有则 -1
		for (int i = 0; i < contact.size(); i++) {
			// sectionIndex is compared with the char code of the upper-cased first letter, e.g. 66
			// matches the first row whose letters start with "b" or "B"; -1 means no row has that
			// letter.
			if (contact.get(i).getSortLetters().toUpperCase().charAt(0) == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the char code of the row's first sort letter as stored, e.g. "A" gives 65.
		return contact.get(position).getSortLetters().charAt(0);
	}

	class ViewHolder {
		RoundImageView iv_header;
		ImageView iv_relation;
		TextView tv_name;
		TextView tv_gender;
		TextView tv_catalog;
		View view_one;
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}
}
