/*
 * Pages through hot labels, inflating a fresh page for each position that shows the label image
 * with rounded corners and a "#name#" caption. Tapping the image opens LabelsActivity with the
 * label's name, its id and type 1. instantiateItem adds each page to the container, and
 * destroyItem removes it again. The page view itself is the key object that isViewFromObject
 * matches.
 */
package com.lormetra.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormetra.R;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.find.LabelsActivity;
import com.lormetra.model.HotLabels;
import com.lormetra.utils.ImageLoaderHelper;
import com.lormetra.view.RetangleRoundImage;

import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {

    private List<HotLabels> list;
    BaseActivity activity;

    public GalleryPagerAdapter(BaseActivity activity, List<HotLabels> list) {

        this.list = list;
        this.activity = activity;

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A negative position is wrapped once by the list size, e.g. -1 with 5 labels becomes 4.
        if (position < 0) {
            position += list.size();
        }
        View view = View.inflate(activity, R.layout.item_find_pic, null);
        RetangleRoundImage imageView = (RetangleRoundImage) view.findViewById(R.id.iv);
        TextView tv_labName = (TextView) view.findViewById(R.id.tv_labName);
        imageView.setRadius(20);
        ImageLoaderHelper.displayNetWishImage(imageView, list.get(position).getLabelUrl());
        tv_labName.setText("#"+list.get(position).getLabelName()+"#");
        // Copied because position may be reassigned above, and the click listener needs an
        // effectively final value.
        int finalPosition = position;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LabelsActivity.class);
                intent.putExtra("labelName" ,list.get(finalPosition).getLabelName());
                intent.putExtra("labelId" ,list.get(finalPosition).getLabelId());
                intent.putExtra("type" ,1);
                activity.startActivity(intent);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

}
