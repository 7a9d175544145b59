/*
 * Shows a grid of image paths. For each row, getView inflates imgs_item if needed, starts an
 * AlbumImages load of that path into the row's ImageView, and ticks the checkbox when the path is
 * in the selected list. Clicks go to the OnItemClickClass together with the row's position and
 * checkbox. The listener is therefore what changes selected; the adapter only reads it on each
 * bind.
 */
package com.lormetra.controller.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lormetra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册内图片的网格，已选中的图片打勾；点击交给 OnItemClickClass
 */
public class ImgsAdapter extends BaseAdapter {

    public interface OnItemClickClass {
        void onItemClick(View v, int position, CheckBox checkBox);
    }

    private final ArrayList<String> selected;
    private final List<String> data;
    private final OnItemClickClass onItemClickClass;
    private final LayoutInflater inflater;
    private final AlbumImages albumImages;
    /**
     * Shared callback given to every imgExecute call; it puts the returned bitmap on whichever
     * ImageView it receives.
     */
    private final AlbumImages.ImgCallBack showImage = new AlbumImages.ImgCallBack() {
        @Override
        public void resultImgCall(ImageView imageView, Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }
    };

    /**
     * selected is stored by reference, so changes the caller makes to that list show up on the
     * next getView.
     */
    public ImgsAdapter(Context context, ArrayList<String> selected, List<String> data, OnItemClickClass onItemClickClass) {
        this.selected = selected;
        this.data = data;
        this.onItemClickClass = onItemClickClass;
        inflater = LayoutInflater.from(context);
        albumImages = new AlbumImages(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.imgs_item, parent, false);
        }
        ImageView iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
        final CheckBox cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
        String path = data.get(position);
        // Clears a recycled row first, so it does not keep showing the bitmap of the path it held
        // before.
        iv_img.setImageBitmap(null);
        albumImages.imgExecute(iv_img, showImage, path);
        // The checked state is recomputed from selected on every bind, because a recycled row
        // keeps the box state of its earlier position.
        cb_select.setChecked(selected.contains(path));
        // Each bind sets a new listener that captures this position and checkbox. It replaces the
        // listener a recycled view had for an older position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickClass.onItemClick(v, position, cb_select);
            }
        });
        return convertView;
    }
}
