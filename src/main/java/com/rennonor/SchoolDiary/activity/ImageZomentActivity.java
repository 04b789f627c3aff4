/*
 * Shows one image full screen in a zoomable view, with a preview title in the action bar. A local
 * file path extra is decoded directly into a bitmap; otherwise a remote image extra is loaded with
 * Picasso. If neither extra is present, the view stays empty.
 */
package com.rennonor.SchoolDiary.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.squareup.picasso.Picasso;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.view.TouchImageView;

public class ImageZomentActivity extends BaseActivity{
	private TouchImageView imageView;
	private Context context;
	private String imageSchoolDiarysPath;
	private ActionBar actionBar;
	private String authorizedPeopleImage;
	/**
	 * Static copy of the "position" extra (0 when absent), readable without an instance after this
	 * screen starts.
	 */
	public static int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout_2.image_zoment_activity);
		actionBar = Common.INSTANCE.showActionBar(this, getResources().getString(R.string.preview_text), null);
		actionBar.setHomeButtonEnabled(true);
		imageView = findViewById(R.id.imgTutorial);
		imageSchoolDiarysPath = getIntent().getStringExtra("imageSchoolDiarysPath");
		authorizedPeopleImage = getIntent().getStringExtra("authorizedPeopleImage");
		position = getIntent().getIntExtra("position",0);
		if (imageSchoolDiarysPath != null) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at full 32-bit colour rather than letting BitmapFactory choose a smaller
			// format.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bmp = BitmapFactory.decodeFile(imageSchoolDiarysPath, options);
			imageView.setImageBitmap(bmp);
		} else if (authorizedPeopleImage != null) {
			Picasso.get().load(authorizedPeopleImage).into(imageView);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:{
				// Sets the shared refresh flag before closing, so the chat screen knows to reload
				// on return.
				Constants.NEED_CHAT_REFRESH = true;
				finish();
				break;
			}

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
