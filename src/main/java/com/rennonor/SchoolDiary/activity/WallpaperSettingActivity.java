package com.rennonor.SchoolDiary.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.Common;

/**
 * Chooses the chat wallpaper that WallCommentListActivity draws behind a conversation: one of the built-in
 * drawables "image1".."image4" (saved as its number) or a picture from the gallery (saved as its file path).
 */
public class WallpaperSettingActivity extends BaseActivity {

    private static final int PICK_IMAGE = 1;
    private static final int[] WALLPAPERS = {R.drawable.image1, R.drawable.image2, R.drawable.image3, R.drawable.image4};

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_setting_activity);
        context = this;
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.chat_wallpaper), null);

        GridView wallpaperGrid = findViewById(R.id.wallpaperGrid);
        wallpaperGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return WALLPAPERS.length;
            }

            @Override
            public Object getItem(int position) {
                return WALLPAPERS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = convertView != null ? (ImageView) convertView
                        : (ImageView) getLayoutInflater().inflate(R.layout.wallpaper_item, parent, false);
                imageView.setImageResource(WALLPAPERS[position]);
                return imageView;
            }
        });
        wallpaperGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                saveWallpaper(String.valueOf(position + 1));
            }
        });
    }

    private void saveWallpaper(String wallpaper) {
        UserPreferenceManager.Companion.forUser(loggedInUserId, context).setChatWallpaper(wallpaper);
        Toast.makeText(context, getResources().getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wallpaper, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_gallery:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
                break;
            case R.id.action_default:
                saveWallpaper(null);
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            String path = BitmapUtils.getPath(context, uri);
            if (path != null) {
                saveWallpaper(path);
            } else {
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
