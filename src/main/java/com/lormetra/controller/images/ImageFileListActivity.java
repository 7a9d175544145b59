/*
 * Builds the phone's image albums from MediaStore, shows each with a cover, name and count, and
 * opens ImgsActivity for the chosen album. The album list is filled once in onCreate before the
 * adapter is attached, and covers load through AlbumImages. When ImgsActivity returns RESULT_OK
 * with data, that intent is passed back as this screen's result and the screen closes.
 */
package com.lormetra.controller.images;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormetra.R;
import com.lormetra.controller.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 手机相册列表：按文件夹归类的图片。点开一个相册进入 ImgsActivity 选图，选好的 filelist 原样返回给调用者
 */
public class ImageFileListActivity extends BaseActivity {

    private static final int SELECT_IMGS = 1;

    private final List<FileTraversal> albums = new ArrayList<FileTraversal>();
    private AlbumImages albumImages;
    /**
     * Maximum number of images, 9 when the caller passes none; it is only forwarded to
     * ImgsActivity.
     */
    private int maxSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_file_list);
        showNav(true, "相册");
        maxSize = getIntent().getIntExtra("maxSize", 9);
        albumImages = new AlbumImages(this);
        loadAlbums();
        ListView lv_albums = (ListView) findViewById(R.id.lv_albums);
        lv_albums.setEmptyView(findViewById(R.id.tv_albums_empty));
        lv_albums.setAdapter(new AlbumAdapter());
        lv_albums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, ImgsActivity.class);
                // The album is sent as a Parcelable FileTraversal.
                intent.putExtra("data", albums.get(position));
                intent.putExtra("maxSize", maxSize);
                startActivityForResult(intent, SELECT_IMGS);
            }
        });
    }

    // 最新的图片在前，相册按其最新图片的先后排列
    private void loadAlbums() {
        // Only the file path column is read, newest modification first. A null cursor leaves the
        // list empty, and the empty view shows.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        // Keyed by the folder's full path, so two folders with the same name stay separate.
        // LinkedHashMap keeps first-seen order, so the album with the newest image comes first and
        // each album's first path is its newest image.
        LinkedHashMap<String, FileTraversal> map = new LinkedHashMap<String, FileTraversal>();
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            File dir = new File(path).getParentFile();
            FileTraversal album = map.get(dir.getPath());
            if (album == null) {
                album = new FileTraversal();
                album.filename = dir.getName();
                map.put(dir.getPath(), album);
            }
            album.filecontent.add(path);
        }
        // Albums are copied out only after the cursor has been read through.
        cursor.close();
        albums.addAll(map.values());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result keeps the album list open for another choice.
        if (requestCode == SELECT_IMGS && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private class AlbumAdapter extends BaseAdapter {
        /**
         * One callback serves every row, since AlbumImages has already checked that the bitmap
         * still belongs to the view.
         */
        private final AlbumImages.ImgCallBack showImage = new AlbumImages.ImgCallBack() {
            @Override
            public void resultImgCall(ImageView imageView, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        };

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.image_file_list_item, parent, false);
            }
            FileTraversal album = albums.get(position);
            ImageView iv_cover = (ImageView) convertView.findViewById(R.id.iv_album_cover);
            // Clear the old cover first; otherwise a recycled row shows the previous album until
            // decoding ends.
            iv_cover.setImageBitmap(null);
            // Every album holds at least one path, because it is created only when its first image
            // is added, so get(0) is its newest image.
            albumImages.imgExecute(iv_cover, showImage, album.filecontent.get(0));
            ((TextView) convertView.findViewById(R.id.tv_album_name)).setText(album.filename);
            ((TextView) convertView.findViewById(R.id.tv_album_count)).setText(album.filecontent.size() + "张");
            return convertView;
        }
    }
}
