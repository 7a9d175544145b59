/*
 * Orders contacts by plain string comparison of their sort letters, with "#" after every other
 * value. Both sort letters must be non-null.
 */
package com.lormetra.view;

import com.lormetra.model.ContactBean;

import java.util.Comparator;

/**
 * 按首字母排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<ContactBean> {

	@Override
	public int compare(ContactBean o1, ContactBean o2) {
		String a = o1.getSortLetters(), b = o2.getSortLetters();
		if (a.equals(b)) {
			return 0;
		} else if ("#".equals(a)) {
			return 1;
		} else if ("#".equals(b)) {
			return -1;
		}
		return a.compareTo(b);
	}
}
