/*
 * Lets the user pick pictures across folders and pass them on through a preview screen.
 * loadFolders reads every image path from MediaStore once. The grid then switches between two
 * adapters: the folder list while folder is null, and one folder's pictures while it is set; back
 * moves from a folder to the list. Picks live in selected and are matched by path, so they survive
 * moving between folders and a round trip through the preview. The preview's result either ends
 * this screen with its paths and text, or replaces the picks with the ones it kept.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.BaseGalleryAdapter;
import com.rennonor.SchoolDiary.pojo.CustomGallery;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.view.SquareImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/***
 * The image picker (action com.rennonor.ACTION_MULTIPLE_PICK): the device's pictures by folder, newest first; in a
 * folder a tap picks or unpicks a picture. The picked ones are previewed (ImagePreviewActivity, with the caller's
 * "NEEDTEXT" and its text in "tag_ids"): sending there hands the prepared images back to the caller as "all_path"
 * with the "TEXT"; adding more, or leaving the preview, comes back here with the picks kept.
 **/

public class CustomGalleryActivity extends BaseActivity {
    /**
     * Static, set in onCreate and used by both grid adapters; it is initialised only once per
     * process.
     */
    public static ImageLoader imageLoader;
    private GridView gridGallery;
    /**
     * Folders in the order loadFolders built them; the folder-list click indexes this list by grid
     * position.
     */
    private ArrayList<ArrayList<CustomGallery>> folders;
    /**
     * The open folder, or null while the folder list is shown; onBackPressed decides by it.
     */
    private ArrayList<CustomGallery> folder;
    /**
     * Picked pictures across all folders, in pick order; the preview's answer replaces the whole
     * list.
     */
    private ArrayList<CustomGallery> selected = new ArrayList<>();
    /**
     * Text for the preview, taken first from "tag_ids" and later from the preview's "TEXT".
     */
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.custom_gallery);
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        text = getIntent().getStringExtra("tag_ids");
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.gallery), null);
        gridGallery = (GridView) findViewById(R.id.gridGallery);
        folders = loadFolders();
        showFolders();
    }

    /** The device's pictures, newest first, grouped by their folder. */
    private ArrayList<ArrayList<CustomGallery>> loadFolders() {
        // LinkedHashMap keeps folders in the order they are first met, so with newest-first rows
        // each folder is placed by its newest picture; rows /a/1, /b/2, /a/3 give [[/a/1, /a/3],
        // [/b/2]].
        LinkedHashMap<String, ArrayList<CustomGallery>> byFolder = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty folder list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                String directory = new File(path).getParent();
                if (!byFolder.containsKey(directory)) byFolder.put(directory, new ArrayList<CustomGallery>());
                byFolder.get(directory).add(new CustomGallery(path, directory));
            }
            cursor.close();
        }
        return new ArrayList<>(byFolder.values());
    }

    private void showFolders() {
        // Clearing folder marks the list view for onBackPressed.
        folder = null;
        gridGallery.setAdapter(new BaseGalleryAdapter(this, imageLoader, folders));
        gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showFolder(folders.get(position));
            }
        });
    }

    private void showFolder(ArrayList<CustomGallery> pictures) {
        folder = pictures;
        final PicturesAdapter adapter = new PicturesAdapter(this, pictures);
        gridGallery.setAdapter(adapter);
        gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                CustomGallery picture = adapter.getItem(position);
                // Matching by path rather than by object makes each tap a toggle, so a second tap
                // on a picked picture removes it.
                CustomGallery picked = find(picture.getSdcardPath());
                if (picked == null) selected.add(picture);
                else selected.remove(picked);
                // Redraws the grid so the pick marks update.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private CustomGallery find(String path) {
        for (CustomGallery picture : selected) {
            // A linear scan of the picks; returns null when the path is not picked.
            if (picture.getSdcardPath().equals(path)) return picture;
        }
        return null;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_loader, menu);
        // The loader menu's update item is retitled and serves as Done.
        menu.findItem(R.id.action_update).setTitle(R.string.done);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_update:
                // Done with nothing picked does nothing.
                if (selected.size() > 0) {
                    Intent intent = new Intent(this, ImagePreviewActivity.class);
                    // The picks go to the preview as JSON of the CustomGallery list.
                    intent.putExtra("selected_array", new Gson().toJson(selected));
                    intent.putExtra("NEEDTEXT", getIntent().getBooleanExtra("NEEDTEXT", false));
                    intent.putExtra("tag_ids", text);
                    // Request code 1 is the code onActivityResult checks for.
                    startActivityForResult(intent, 1);
                }
                return true;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back from a folder returns to the folder list, and only from the list does it leave; the
        // home button takes the same path.
        if (folder != null) showFolders();
        else super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled preview returns here with nothing changed, so the picks stay.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK || data == null) return;
        switch (data.getIntExtra("ACTION", 0)) {
            // ACTION 1 sends the preview's paths and text straight back to the caller and closes
            // this screen.
            case 1:
                setResult(Activity.RESULT_OK, new Intent().putExtra("all_path", data.getStringArrayListExtra("all_path"))
                        .putExtra("TEXT", data.getStringExtra("TEXT")));
                finish();
                break;
            // ACTION 2 rebuilds the picks in the preview's order, from the paths it returned that
            // are still picked here; picks [p1, p2, p3] with returned [p3, p1] give [p3, p1].
            // Other ACTION values change nothing.
            case 2:
                ArrayList<CustomGallery> kept = new ArrayList<>();
                for (String path : data.getStringArrayListExtra("all_path")) {
                    if (find(path) != null) kept.add(find(path));
                }
                selected = kept;
                text = data.getStringExtra("TEXT");
                showFolders();
                break;
        }
    }

    /** A folder's pictures, the picked ones marked. */
    private class PicturesAdapter extends ArrayAdapter<CustomGallery> {

        PicturesAdapter(Context context, ArrayList<CustomGallery> pictures) {
            super(context, R.layout_2.gallery_item, pictures);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout_2.gallery_item, parent, false);
            SquareImageView image = (SquareImageView) convertView.findViewById(R.id.imgQueue);
            imageLoader.displayImage("file://" + getItem(position).getSdcardPath(), image);
            ImageView mark = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
            // The mark is worked out again for each cell, because views are recycled.
            mark.setVisibility(find(getItem(position).getSdcardPath()) != null ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
