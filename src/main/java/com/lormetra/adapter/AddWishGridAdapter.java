/*
 * Shows the picked picture paths as a grid, with one extra cell at the end for adding more.
 * Tapping a picture opens a preview of the whole list at that index. Tapping the add cell offers
 * two choices: take a camera shot, or pick from the gallery with the remaining slots out of nine.
 * The capture URI is stored on the hosting activity so its result handler can locate the shot
 * file. Each delete button removes its path from the shared list and redraws the grid.
 */
package com.lormetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.lormetra.R;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.dialog.DialogListener;
import com.lormetra.controller.images.ImageFileListActivity;
import com.lormetra.controller.images.PreviewPictureActivity;
import com.lormetra.controller.wish.AddWishActivity;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.FileUtils;
import com.lormetra.utils.ImageLoaderHelper;

import java.io.File;
import java.util.ArrayList;

public class AddWishGridAdapter extends CustomBaseAdapter<String> {

    /**
     * Holds the reference handed to the constructor; the delete and preview handlers use this
     * field directly, while counting and binding go through getDataList().
     */
    ArrayList<String> list;

    public AddWishActivity activity;

    public AddWishGridAdapter(Context context, ArrayList<String> list) {
        super(context, list);
        this.list = list;
        // The cast throws ClassCastException unless the context is an AddWishActivity, which the
        // click handlers need for its fields and request codes.
        this.activity = (AddWishActivity) context;
    }

    @Override
    public int getCount() {
        // One more than the number of paths, for the trailing add cell; an empty list still yields
        // a count of 1.
        return getDataList().size() + 1;
    }

    @Override
    public String getItem(int position) {
        // The position equal to the list size is the add cell, which has no path, so null is
        // returned for it.
        return position == getDataList().size() ? null : getDataList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_pic_item, null);

            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.iv_deletePic = (ImageView) convertView.findViewById(R.id.iv_deletePic);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The last cell is the "add picture" button, hidden once 9 pictures are selected
        if (position == getDataList().size()) {
            if (getDataList().size() > 8) {
                holder.iv_pic.setVisibility(View.GONE);
            } else {
                holder.iv_pic.setVisibility(View.VISIBLE);
                holder.iv_pic.setImageResource(R.drawable.add_wish_photo);
            }
            holder.iv_deletePic.setVisibility(View.GONE);
        } else {
            holder.iv_pic.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage200(holder.iv_pic, getDataList().get(position));
            holder.iv_deletePic.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind, so a recycled view always captures its current
        // position; removing a path shifts the later ones down by one before notifyDataSetChanged
        // rebinds them.
        holder.iv_deletePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(position);
                notifyDataSetChanged();
            }
        });
        holder.iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard opened for the et_content field before a dialog or another
                // screen appears.
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(activity
                                    .findViewById(R.id.et_content)
                                    .getWindowToken(),
                            0);
                }
                // Same test as during binding: a tap on the last cell means add, any other cell
                // means preview.
                if (position == getDataList().size()) {

                    DialogHelper.showTakePicturePopupWindow(activity, new DialogListener() {
                        @Override
                        public void handleMessage() {
                            // The camera writes to this URI given as EXTRA_OUTPUT, so the activity
                            // keeps it to read the file when CAPTURE_PHOTO returns.
                            activity.mCaptureUri = Uri.fromFile(new File(FileUtils
                                    .createFile(activity,
                                            1)));
                            Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            in.putExtra(MediaStore.EXTRA_OUTPUT,
                                    activity.mCaptureUri);
                            ActivityUtils.switchToForResult(activity, in,
                                    AddWishActivity.CAPTURE_PHOTO);
                        }
                    }, new DialogListener() {
                        @Override
                        public void handleMessage() {
                            Intent in = new Intent(activity,
                                    ImageFileListActivity.class);
                            // Limits the picker to the free slots, e.g. with 3 paths already
                            // chosen, maxSize is 9 - 3 = 6.
                            in.putExtra("maxSize",
                                    9 - getDataList().size());
                            ActivityUtils.switchToForResult(activity,
                                    in,
                                    AddWishActivity.SELECT_PHOTO);
                        }
                    });

                } else {
                    Intent in = new Intent(activity,
                            PreviewPictureActivity.class);
                    // The preview receives the tapped index together with the full path list, so
                    // it can page through every picture.
                    in.putExtra("currentImageIndex",
                            position);
                    in.putStringArrayListExtra(
                            "fileList",
                            list);
                    ActivityUtils.switchTo(activity, in);
                }

            }
        });


        return convertView;
    }

    private class ViewHolder {

        ImageView iv_pic;
        ImageView iv_deletePic;
    }
}
