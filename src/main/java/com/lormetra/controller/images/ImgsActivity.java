/*
 * Lets the user pick photos from one album folder in a grid and hands the chosen file paths on.
 * The folder's paths arrive as a parcelable FileTraversal in the "data" extra. Paths chosen
 * earlier arrive in "filepath" and seed filelist, the selection shared by the grid callback, the
 * thumbnail handler, preview and the finish button. Without a "resource" extra, the selection is
 * returned as the "filelist" result on finish or back. For the wish-record resource, the first
 * selected path is forwarded to RecordActivity instead.
 */
package com.lormetra.controller.images;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormetra.Constant.Constant;
import com.lormetra.R;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.controller.dialog.DialogHelper;
import com.lormetra.controller.dialog.DialogListener;
import com.lormetra.controller.wish.RecordActivity;
import com.lormetra.utils.ActivityUtils;
import com.lormetra.utils.StringUtils;
import com.lormetra.view.ToastHelper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImgsActivity extends BaseActivity {

    GridView imgGridView;
    AlbumImages albumImages;
    RelativeLayout relativeLayout2;
    LinearLayout select_layout;
    FileTraversal fileTraversal;
    /**
     * Thumbnails keyed by grid position, so unchecking a cell can remove its thumbnail from
     * select_layout.
     */
    HashMap<Integer, ImageView> hashImage;
    ImgsAdapter imgsAdapter;
    int count;
    TextView sureSelectPic;
    /**
     * Threshold that opens the one-photo dialog when a wishId is present: 1 for the wish-record
     * resource, 0 otherwise.
     */
    Integer recordImageLimit = 0;
    /**
     * Selected file paths in selection order; preview, the result intent and RecordActivity all
     * read it.
     */
    ArrayList<String> filelist;
    Bundle bundle;
    private TextView nav_title_new;
    private TextView tv_commit;
    private String wishId;
    public String resource;
    /**
     * Upper bound on filelist size when adding, taken from the maxSize extra (default 9).
     */
    int maxSize;
    /**
     * Paths passed in at launch. The finish-button count adds this to the thumbnails added on this
     * screen.
     */
    private int preselectedCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photogrally);
        showNav(true, getString(R.string.phone_imc));
        maxSize = getIntent().getIntExtra("maxSize", 9);
        count = 9 - maxSize;
        initView();
        bundle = getIntent().getExtras();
        resource = getIntent().getStringExtra("resource");
        wishId = getIntent().getStringExtra("wishId");
        if (Constant.Resource.picWishRecord.equals(resource)) {
            recordImageLimit = 1;
        }
        // The "data" parcelable is required. Its filecontent list backs the grid and maps
        // positions to paths.
        fileTraversal = bundle.getParcelable("data");
        // initView must run before this line, because it creates filelist and the views the
        // adapter callbacks use.
        imgsAdapter = new ImgsAdapter(this, filelist,
                fileTraversal.filecontent, onItemClickClass);
        imgGridView.setAdapter(imgsAdapter);

    }

    private void initView() {
        // Built in code rather than inflated; thumbnails of picked images are added to it and
        // removed from it.
        select_layout = new LinearLayout(this);
        select_layout.setOrientation(LinearLayout.HORIZONTAL);
        imgGridView = (GridView) findViewById(R.id.gridView1);

        relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);

        sureSelectPic = (TextView) findViewById(R.id.tvSure);
        findViewById(R.id.tvPreview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview opens at the first selected image and needs at least one selection.
                if (filelist.size() > 0) {
                    Intent intent = new Intent(activity, PreviewPictureActivity.class);
                    intent.putExtra("currentImageIndex", 0);
                    intent.putStringArrayListExtra("fileList", filelist);
                    ActivityUtils.switchTo(activity, intent);
                } else {
                    ToastHelper.shortShow(activity, "请选择后进行预览");
                }

            }
        });

        hashImage = new HashMap<Integer, ImageView>();
        filelist = new ArrayList<String>();
        if (getIntent().getStringArrayListExtra("filepath")!=null) {
            filelist.addAll(getIntent().getStringArrayListExtra("filepath"));
        }
        // Seeds the label; for example, two passed-in paths show (2).
        preselectedCount = filelist.size();
        sureSelectPic.setText("(" + preselectedCount + ")完成");
        sureSelectPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no resource the selection goes back to the caller, and the wish-record
                // resource goes to RecordActivity. Any other resource leaves the button doing
                // nothing.
                if (StringUtils.isEmpty(resource)) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("filelist", filelist);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (Constant.Resource.picWishRecord.equals(resource)) {
                    itemClickAction();
                }
            }
        });
        albumImages = new AlbumImages(this);
    }


    AlbumImages.ImgCallBack imgCallBack = new AlbumImages.ImgCallBack() {

        @Override
        public void resultImgCall(ImageView photoimg, Bitmap bitmap) {
            photoimg.setImageBitmap(bitmap);
        }
    };

    @SuppressLint("NewApi")
    public ImageView iconImage(String filepath, int position,
                               final CheckBox checkBox) throws FileNotFoundException {
        // The thumbnail side is the bar's measured height minus 10 pixels, so relativeLayout2 must
        // already be measured.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                relativeLayout2.getMeasuredHeight() - 10,
                relativeLayout2.getMeasuredHeight() - 10);

        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(params);
        imageView.setBackgroundResource(R.drawable.imgbg);
        imageView.setAlpha((float) 1);
        // AlbumImages loads the bitmap and delivers it through imgCallBack, which sets it on this
        // view.
        albumImages.imgExecute(imageView, imgCallBack, filepath);
        imageView.setOnClickListener(new ImgOnclick(filepath, checkBox));
        return imageView;
    }

    /***
     * @描述 动态图片点击事件
     */
    class ImgOnclick implements View.OnClickListener {
        String filepath;
        CheckBox checkBox;

        public ImgOnclick(String filepath, CheckBox checkBox) {
            this.filepath = filepath;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            // Tapping a thumbnail undoes its selection: it unchecks the grid box, drops the
            // thumbnail and its path, and recounts as thumbnails plus preselected paths.
            checkBox.setChecked(false);
            select_layout.removeView(v);
            sureSelectPic.setText("("
                    + (select_layout.getChildCount()
                    + preselectedCount) + ")完成");
            filelist.remove(filepath);
        }
    }

    ImgsAdapter.OnItemClickClass onItemClickClass = new ImgsAdapter.OnItemClickClass() {

        @Override
        public void onItemClick(android.view.View v, int position,
                                final CheckBox checkBox) {
            String filePath = fileTraversal.filecontent.get(position);
            // A checked cell is deselected. With a wishId and filelist already at
            // recordImageLimit, the dialog appears instead of selecting; otherwise the path is
            // added unless maxSize is reached. Example: wish-record with one photo picked, a
            // second tap opens the dialog.
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
                select_layout.removeView(hashImage.get(position));
                filelist.remove(filePath);
                // This label uses filelist.size(), which already includes preselected paths.
                sureSelectPic.setText("(" + filelist.size() + ")完成");
            } else if (!StringUtils.isEmpty(wishId) && filelist.size() >= recordImageLimit) {
                showmultiSelectDialog();
            } else {
                try {
                    checkBox.setChecked(true);// 将按钮设置为选中效果
                    ImageView iconImage = iconImage(filePath, position,
                            checkBox);
                    if (iconImage != null) { // 判断选中图片是否存在
                        // The limit is checked after the thumbnail is built. On refusal the
                        // thumbnail is discarded and the box is left unchecked.
                        if (filelist.size() >= maxSize) {
                            checkBox.setChecked(false);
                            ToastHelper.shortShow(activity, "每个愿望最多选择9张图片");
                            return;
                        }
                        hashImage.put(position, iconImage);
                        checkBox.setChecked(true);
                        filelist.add(filePath);
                        select_layout.addView(iconImage);
                    }
                    sureSelectPic
                            .setText("("
                                    + (select_layout.getChildCount() + preselectedCount)
                                    + ")完成");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Confirming goes ahead with the current selection rather than adding the tapped photo.
     */
    protected void showmultiSelectDialog() {
        String title = "最多选择1张照片";
        DialogHelper.showTwoChoiceDialog(activity, getString(R.string.photo_view), title,
                getString(R.string.cancel), getString(R.string.sure_), null,
                new DialogListener() {

                    @Override
                    public void handleMessage() {
                        itemClickAction();
                    }
                });
    }

    private void itemClickAction() {
        // Needs at least one selected path. Only the first is sent, together with the wishId, and
        // this screen finishes after switching.
        if (filelist.size() == 0) {
            String text = "请选择一张照片";
            String leftButton = "确定";
            DialogHelper.showRemindDialog(activity, text, leftButton, null);
        } else {
            Intent intent = new Intent(activity, RecordActivity.class);
            intent.putExtra("filePath", filelist.get(0));
            intent.putExtra("wishId", wishId);
            ActivityUtils.switchTo(activity, intent);
            finish();
        }
    }


    @Override
    protected void backAction(View sender) {
        // Back mirrors the finish button: with no resource, the current selection is returned as
        // OK. Otherwise the base back handling runs and no result is set here.
        if (StringUtils.isEmpty(resource)) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("filelist", filelist);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.backAction(sender);
        }

    }

}
