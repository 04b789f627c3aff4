/*
 * Shows a swipeable full-size preview of picked images with a thumbnail strip below, and reports
 * the user's choice back to the caller through the activity result. onCreate starts LoadUITask,
 * which reads the JSON list of selections from the intent and compresses each image off the main
 * thread. Its onPostExecute then wires the pager adapter, the grid adapter and the page listener
 * on the main thread. Three parallel lists hold the shared state. The result carries ACTION 1 to
 * send, 2 to pick more, or 3 to cancel after deleting the compressed copies.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.ImagePreviewAdapter;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.CustomGallery;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.view.SquareImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***
 * Activity to show image thumbnails of selected images
 **/

public class ImagePreviewActivity extends BaseActivity {
    private ImagePreviewAdapter adapter;
    private Context context;
    /**
     * actualFilePaths holds the original picked paths, and all_path holds the compressed copies
     * shown in the pager and returned on send. pathList starts as the same compressed paths but
     * also backs the grid adapter, so it can gain the ADD_PLUS tile that all_path never sees.
     */
    private ArrayList<String> actualFilePaths, all_path, pathList;
    private GridView gridView;
    private boolean needText;
    private String textFromMessage;
    private EditText editText;
    private MenuItem menuUpdate;
    private Handler handler;
    private ViewPager viewPager;
    private BottomGalleryAdapter bottomGalleryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.imagepreview_layout);
        context = this;
        // NEEDTEXT decides whether the caption box is shown; tag_ids, when non-empty, pre-fills
        // it.
        needText = getIntent().getBooleanExtra("NEEDTEXT", false);
        textFromMessage = getIntent().getStringExtra("tag_ids");
        editText = (EditText) findViewById(R.id.editText);

        if (needText)
            editText.setVisibility(View.VISIBLE);
        else
            editText.setVisibility(View.GONE);

        // A passing module check for the logged-in user hides the caption box even when NEEDTEXT
        // asked for it.
        if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId)) {
            editText.setVisibility(View.GONE);
        }
        if (textFromMessage != null && !textFromMessage.equals("")) {
            editText.setText(textFromMessage);
        }
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.preview_text), null);
        viewPager = (ViewPager) findViewById(R.id.pager);
        gridView = (GridView) findViewById(R.id.gallery);
        handler = new Handler();
        // Loading and compression run as a background task, and the adapter fields used by the
        // click and close listeners are only set once its onPostExecute runs.
        TaskExecutor.execute(new LoadUITask(context));
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The ADD_PLUS tile ends the screen with ACTION 2, the current caption and the
            // original, uncompressed paths. Any other tile moves the pager to that position and
            // moves the highlight.
            if (bottomGalleryAdapter.getItem(position).equalsIgnoreCase("ADD_PLUS")) {
                Intent i = new Intent().putExtra("ACTION", 2);
                i.putExtra("TEXT", editText.getText().toString());
                i.putExtra("all_path", actualFilePaths);
                setResult(Activity.RESULT_OK, i);
                finish();
            } else {
                viewPager.setCurrentItem(position);
                changeBorderForSelectedImage(position);
            }
        }
    };

    /**
     * Resets every grid child view to the plain border, then gives the child at position the
     * selected border. getChildAt indexes the grid's current child views, and the null checks skip
     * positions that have no view.
     */
    private void changeBorderForSelectedImage(int position) {
        for (int i = 0; i < bottomGalleryAdapter.getCount(); i++) {
            View view = gridView.getChildAt(i);
            if (view != null) {
                FrameLayout frame = (FrameLayout) view.findViewById(R.id.galleryContainer);
                frame.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_border));
                frame.setPadding(3, 3, 3, 3);
            }
        }
        View viewSelected = gridView.getChildAt(position);
        if (viewSelected != null) {
            FrameLayout frame = (FrameLayout) viewSelected.findViewById(R.id.galleryContainer);
            frame.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_image_border));
            frame.setPadding(3, 3, 3, 3);
        }
        // Appends the add tile while fewer than 10 entries exist and none is present yet: with 3
        // images pathList becomes 3 paths plus ADD_PLUS, and with 10 no tile is added. Because the
        // adapter is backed by pathList, the add lands in that list.
        if (pathList.size() < 10 && !pathList.contains("ADD_PLUS")) {
            bottomGalleryAdapter.add("ADD_PLUS");
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_loader, menu);
        // Kept so visibleProgressBar can hide the send action while work is running.
        menuUpdate = menu.findItem(R.id.action_update);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent imageBack = new Intent();
                // Cancelling deletes the compressed copies right away only when storage read
                // permission is already held. Otherwise it requests the permission with code 3,
                // and the deletion waits for onRequestPermissionsResult. Either way ACTION 3 is
                // returned and the activity finishes.
                if (ContextCompat.checkSelfPermission(ImagePreviewActivity.this, android.Manifest.permission
                        .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            3);
                } else {
                    for (String temp : all_path) {
                        File file = new File(temp);
                        file.delete();
                    }
                }
                setResult(Activity.RESULT_OK, imageBack.putExtra("ACTION", 3));
                finish();
                return true;
            case R.id.action_update:
                // Send acts only when the pager has at least one image and the device is online;
                // it returns ACTION 1 with the compressed paths and the caption.
                if (adapter != null && adapter.getCount() > 0) {
                    if (IOUtils.isConnectingToInternet(context)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                visibleProgressBar(true);
                                Intent intent = new Intent().putExtra("ACTION", 1);
                                intent.putExtra("all_path", all_path);
                                intent.putExtra("TEXT", editText.getText().toString());
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        });
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.internet_connection_is_not_working), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
        }
        return true;
    }

    /**
     * Shows or hides the toolbar spinner at once, then after 500 ms sets the send item to the
     * opposite visibility. The null check covers calls made before onCreateOptionsMenu has stored
     * the item.
     */
    private void visibleProgressBar(final boolean isVisible) {
        setSupportProgressBarIndeterminateVisibility(isVisible);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (menuUpdate != null)
                    menuUpdate.setVisible(!isVisible);
            }
        }, 500L);
    }

    /**
     * AsyncTask to compress the selected images and load the preview
     **/
    public class LoadUITask extends AsyncTask<Void, Void, Object> {

        /**
         * The constructor runs on the thread that creates the task, the main thread in onCreate,
         * so the spinner appears before the background work starts.
         */
        public LoadUITask(Context context) {
            visibleProgressBar(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        }

        @Override
        protected Object doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // selected_array is a JSON list of CustomGallery objects, and only each one's sdcard
            // path is used.
            String aa = getIntent().getStringExtra("selected_array");
            ArrayList<CustomGallery> array_list;
            Gson gson = new Gson();
            array_list = gson.fromJson(aa, new TypeToken<List<CustomGallery>>() {
            }.getType());
            pathList = new ArrayList<String>();
            all_path = new ArrayList<String>();
            actualFilePaths = new ArrayList<String>();
            for (int i = 0; i < array_list.size(); i++) {
                actualFilePaths.add(array_list.get(i).getSdcardPath());
            }
            // Each original is compressed to a new file, and that file is passed to the media
            // scanner. pathList keeps the same order as actualFilePaths, so index i refers to the
            // same picture in both.
            for (String file : actualFilePaths) {
                String compressedPath = BitmapUtils.compressImage(file, context);
                pathList.add(compressedPath);
                BitmapUtils.scanFile(context, compressedPath);
            }
            // all_path is a separate list, so the ADD_PLUS entry later appended to pathList does
            // not reach the pager or the returned paths.
            all_path.addAll(pathList);
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            adapter = new ImagePreviewAdapter(ImagePreviewActivity.this, all_path, listener);
            bottomGalleryAdapter = new BottomGalleryAdapter(context, CustomGalleryActivity.imageLoader, pathList, 0);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
            // The grid has no adapter yet at this point, so the call finds no child views to
            // restyle; its effect is adding the add tile to pathList before the grid adapter is
            // attached.
            changeBorderForSelectedImage(0);
            gridView.setAdapter(bottomGalleryAdapter);
            gridView.setOnItemClickListener(onItemClickListener);
            ImagePreviewActivity.this.setTitle("1 of " + adapter.getCount());
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int arg0) {
                }

                public void onPageScrolled(int arg0, float arg1, int arg2) {
                    // Only a settled page, with a pixel offset of 0, updates the title and the
                    // highlight; for index 1 of 5 images the title reads 2 of 5.
                    if (arg2 != 0) return;
                    ImagePreviewActivity.this.setTitle(arg0 + 1 + " of " + adapter.getCount());
                    changeBorderForSelectedImage(arg0);
                }

                public void onPageSelected(int arg0) {
                }
            });
            visibleProgressBar(false);
        }
    }

    /**
     * Thumbnail strip adapter over the list it is given, pathList here, so entries added through
     * add() show up in getCount and getItem.
     */
    @SuppressLint("InflateParams")
    private class BottomGalleryAdapter extends ArrayAdapter<String> {
        private ArrayList<String> data;
        private LayoutInflater infalter;
        int selectedPos;

        /**
         * selectedPosition chooses which cell is drawn with the selected border.
         */
        public BottomGalleryAdapter(Context context, ImageLoader imageLoader, ArrayList<String> pathList, int selectedPosition) {
            super(context, R.layout_2.gallery_item, pathList);
            infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.data = pathList;
            selectedPos = selectedPosition;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public String getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New cells are inflated with the plain border and with the multi-select marker
            // hidden. The holder is cached in the view tag so recycled cells skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = infalter.inflate(R.layout_2.gallery_item, null);
                holder.imgQueue = (SquareImageView) convertView.findViewById(R.id.imgQueue);
                holder.frame = (FrameLayout) convertView.findViewById(R.id.galleryContainer);
                holder.frame.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_border));
                holder.frame.setPadding(3, 3, 3, 3);
                holder.imgQueueMultiSelected = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
                holder.imgQueueMultiSelected.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            if (position == selectedPos) {
                holder.frame.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_image_border));
                holder.frame.setPadding(3, 3, 3, 3);
            }
            holder.imgQueue.setTag(position);
            try {
                // The add tile gets no bitmap from code. Other entries are decoded as a sampled
                // bitmap for a 110 by 110 target, and a decoding error is only logged.
                if (!data.get(position).equalsIgnoreCase("ADD_PLUS"))
                    holder.imgQueue.setImageBitmap(BitmapUtils.getSampleBitmapFromFile(data.get(position), 110, 110));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public class ViewHolder {
            SquareImageView imgQueue;
            FrameLayout frame;
            ImageView imgQueueMultiSelected;
        }
    }

    /**
     * Called by the pager adapter with the index of the image the user closed. The same index is
     * removed from all three lists, and then both adapters are rebuilt. The selection stays on
     * that index, or moves to the previous one when the last image was closed: closing index 2 of
     * 3 selects index 1.
     */
    CustomListener.CloseImageListener listener = new CustomListener.CloseImageListener() {
        @Override
        public void onImageClosed(int position) {
            all_path.remove(position);
            pathList.remove(position);
            actualFilePaths.remove(position);
            adapter = new ImagePreviewAdapter(ImagePreviewActivity.this, all_path, listener);
            viewPager.setAdapter(adapter);
            if (position < all_path.size()) {
                viewPager.setCurrentItem(position);
                bottomGalleryAdapter = new BottomGalleryAdapter(context, CustomGalleryActivity.imageLoader, pathList, position);
            } else {
                viewPager.setCurrentItem(position - 1);
                bottomGalleryAdapter = new BottomGalleryAdapter(context, CustomGalleryActivity.imageLoader, pathList, position - 1);
            }
            gridView.setAdapter(bottomGalleryAdapter);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only a granted request with code 3, the one made by the cancel action, deletes the
        // compressed copies in all_path.
        if ((grantResults.length != 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            switch (requestCode) {
                case 3:
                    for (String temp : all_path) {
                        File file = new File(temp);
                        file.delete();
                    }
                    break;
            }
        }
    }
}
