/*
 * Shows media items in a RecyclerView grid, with full-width header rows (item type 0) and tiles
 * for images, audio and PDFs. Tapping a tile whose type contains "application" opens the file in
 * an external PDF viewer, falling back to an in-app viewer. Tapping any other tile opens
 * MyDialogFragment, a full-screen ViewPager over mediaList with share and forward actions. A long
 * press offers Delete, which removes the file from disk and the item from mItemList. mItemList
 * drives layout, binding and item counts, while mediaList is the flat list that the pager and the
 * PDF lookup index into by media id.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.TagsContactsListActivity;
import com.rennonor.SchoolDiary.activity.v2.MyPDFViewerActivity;
import com.rennonor.SchoolDiary.activity.v2.SelectChildActivity;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.pojo.MediaDetails;
import com.rennonor.SchoolDiary.pojo.MediaGridItem;
import com.rennonor.SchoolDiary.pojo.MediaItem;
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.util.StorageUtil;
import com.rennonor.SchoolDiary.view.Holder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaGridListAdapter extends RecyclerView.Adapter<Holder> {

	/**
	 * Mixed list of header items and tiles in display order. bindGridItem casts every non-header
	 * entry to MediaGridItem, so every item whose type is not 0 must be one.
	 */
	public List<MediaItem>mItemList;
	/**
	 * Span count supplied by the caller. Headers return it as their span size, so it must equal
	 * the GridLayoutManager's span count for headers to fill a row.
	 */
	private final int mDefaultSpanCount;
	private Activity _activity;
	/**
	 * Flat media list handed to the full-screen dialog. The click handler indexes it with a
	 * media's id, so ids must line up with positions in this list.
	 */
	public List<MediaDetails>mediaList;
	/**
	 * Position of the most recently long-pressed tile, stored just before the delete dialog opens.
	 */
	private int mediaPosition;
	private long loggedInUserId;

	/**
	 * Installs the span lookup on the manager it is given, so that manager must be the one
	 * attached to the RecyclerView using this adapter. Both lists are kept by reference, so later
	 * changes the caller makes to them show up here.
	 */
	public MediaGridListAdapter(Activity activity,List<MediaItem> items, GridLayoutManager manager, int defaultSpanCount,List<MediaDetails> mediaDetails, long loggedInUserId) {
		this._activity = activity;
		mItemList = items;
		mDefaultSpanCount = defaultSpanCount;
		mediaList = mediaDetails;
		// Header rows take the full row width
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Example: with a default span count of 3, a header gets span 3 and each tile gets
				// 1, so three tiles share a row under each header.
				return isHeaderType(position) ? mDefaultSpanCount : 1;
			}
		});
		this.loggedInUserId = loggedInUserId;

	}

	/**
	 * Type 0 means header. The span lookup and onBindViewHolder both use this test, so they agree
	 * with getItemViewType.
	 */
	private boolean isHeaderType(int position) {
		return mItemList.get(position).getItemType() == 0;
	}

	

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Enabled before inflation so vector drawables referenced from resources can load on older
		// platform versions.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		View view;


		// getItemViewType returns only 0 or 1, so 0 selects the header layout and every other
		// value selects the tile layout.
		if (viewType == 0) {

			view = LayoutInflater.from(parent.getContext()).inflate(R.layout_2.media_header_type_layout,
					parent, false);

			 return new Holder(view);
		} else {

			view = LayoutInflater.from(parent.getContext()).inflate(R.layout_2.media_grid_type_layout,
					parent, false);
			
			 return new Holder(view);

		}

	}

	@Override
	public void onBindViewHolder(Holder holder, final int position) {
		if (isHeaderType(position)) {

			bindHeaderItem(holder, position);

		} else {

			bindGridItem(holder, position);
		}

	

	}

	/**
	 * Picks a thumbnail by substring tests on the media type, sets the file name, then attaches
	 * click and long-click handlers that capture this item and position.
	 */
	private void bindGridItem(Holder holder, final int position) {
		View gridLayoutView = holder.itemView;
		
		final TextView title = (TextView) gridLayoutView.findViewById(R.id.gridTitle);
		TextView textViewName = (TextView) gridLayoutView.findViewById(R.id.txtFileName);
		final ImageView imageView = (ImageView) gridLayoutView.findViewById(R.id.imageView);

		final MediaGridItem item = (MediaGridItem) mItemList.get(position);
		title.setText(item.getItemTitle());
		// The tests run in order, so the first match wins and "Birthday" is checked before the
		// generic prefixes. A type matching no branch sets neither the image nor the name, so a
		// recycled view keeps what it showed before.
		if (item.getMediaDetails().getType().contains("Birthday"))
		{
			File imgFile = new File(item.getMediaDetails().getMediaPath());
			Bitmap bitmap = IOUtils.decodeFile(imgFile);
			imageView.setImageBitmap(bitmap);
			textViewName.setText(item.getMediaDetails().getFileName());
			
		} else if (item.getMediaDetails().getType().contains("image/jpg".split("/")[0])) {
			File imgFile = new File(item.getMediaDetails().getMediaPath());

			Bitmap bitmap = IOUtils.decodeFile(imgFile);
			imageView.setImageBitmap(bitmap);
			textViewName.setText(item.getMediaDetails().getFileName());
			
		} else if (item.getMediaDetails().getType().contains("audio/mp3".split("/")[0])) {
			// Lollipop and later use the vector thumbnail, and older versions use the raster one.
			if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
				imageView.setImageResource(R.drawable.vector_audio_thumbnail);
			}
			else
			{
				imageView.setImageResource(R.drawable.audio_thumbnail);
			}
			
			textViewName.setText(item.getMediaDetails().getFileName());
			
			
			
		} else if (item.getMediaDetails().getType().contains("application/pdf".split("/")[0])) {
			
			if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
				imageView.setImageResource(R.drawable.pdf_icon);
			}
			else
			{
				imageView.setImageResource(R.drawable.pdficon);
			}
			textViewName.setText(item.getMediaDetails().getFileName());

		}

		gridLayoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if(mediaList!=null)
				{
					for (MediaDetails media : mediaList) {
						Logger.logger("MediaGridListAdapter media= "+media.getFileName());	
					}
					Logger.logger("MediaGridListAdapter mediaList.size= "+mediaList.size());	
				}
				if(mItemList!=null)
				{
					Logger.logger("MediaGridListAdapter mItemList= "+new Gson().toJson(mItemList));	
					Logger.logger("MediaGridListAdapter mItemList= "+mItemList.size());	
				}
				

				// Uses the same "application" prefix test as the thumbnail choice, so every tile
				// showing the PDF icon opens through showPdfFile.
				if(item.getMediaDetails().getType().contains("application/pdf".split("/")[0]))
				{
					Logger.logger("item.getMediaDetails().getId()"+item.getMediaDetails().getId());	
					// The media id is used as a list index, so the path opened is whatever
					// mediaList holds at that index.
					showPdfFile(mediaList.get(item.getMediaDetails().getId()).getMediaPath());
				}
				else
				{ 
					 // Requires the host activity to be a FragmentActivity; any other activity
					 // makes this cast throw.
					 FragmentTransaction transaction = ((FragmentActivity)_activity).getSupportFragmentManager().beginTransaction();
			    	    // The media id becomes the starting page of the full-screen pager.
			    	    DialogFragment myDialogFragment = new MediaGridListAdapter.MyDialogFragment(_activity,item.getMediaDetails().getId(), mediaList, loggedInUserId);

			    	    
			    	    myDialogFragment.show(transaction, "txn_tag");	
				} 
				
				
				
			}

		});

		gridLayoutView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mediaPosition = position;
				// Returning true consumes the long press, so the click handler does not also fire.
				deleteMedia(mediaPosition,item);
				return true;
			}
		});

		
		

	}

	/**
	 * Shows a one-entry chooser, so index 0 is always the Delete option.
	 */
	private void deleteMedia(int mediaPosition, final MediaGridItem item) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setTitle(_activity.getResources().getString(R.string.select_an_option));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(_activity,
				android.R.layout.select_dialog_singlechoice);
		arrayAdapter.add(_activity.getResources().getString(R.string.delete));

		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					
					String pathName = item.getMediaDetails().getMediaPath();
					 File file = new File(pathName);
					 // The file is deleted only if it exists. The grid entry below is removed
					 // whether or not the deletion succeeds.
					 if (file.exists()) {
						// delete target File 
						 file.delete();
						 }
					 
					 // Only mItemList changes. mediaList still holds the entry, so the indices the
					 // dialog uses stay the same.
					 removeItem(item);
					 notifyDataSetChanged();
					break;					
					
					
				}
			}
		});
		builder.show();
	}

	private void bindHeaderItem(Holder holder, int position) {
		View headerLayoutView = holder.itemView;
		final TextView title = (TextView) headerLayoutView.findViewById(R.id.headerTitle);
		MediaItem item = mItemList.get(position);
		title.setText(item.getItemTitle());
		
		
		
	}

	@Override
	public int getItemViewType(int position) {

		// Collapses every non-zero item type to 1, matching the two layouts created in
		// onCreateViewHolder.
		return mItemList.get(position).getItemType() == 0 ? 0 : 1;
	}

	@Override
	public int getItemCount() {
		return mItemList.size();
	}

	/**
	 * Appends to the end and refreshes the whole grid.
	 */
	public void addItem(MediaItem mediaItem) {

		mItemList.add(mediaItem);		
		notifyDataSetChanged();
	}
	
	 /**
	  * Empties mItemList only. It leaves mediaList untouched and posts no refresh, so the caller
	  * must notify the adapter.
	  */
	 public void clearAllData(){

		 if(mediaList!=null)
		      {
			     	int listSize = mediaList.size();

		      }
		     if(null!=mItemList&&mItemList.size()>0)
		     {
		      mItemList.clear();
		     }
		    }

	/**
	 * List.remove(Object) drops the first element equal to item and does nothing if none matches.
	 */
	public void removeItem(MediaItem item) {
		mItemList.remove(item);
		
		notifyDataSetChanged();
	}

	public void removeAll() {
		
		mItemList.clear();

		notifyDataSetChanged();
	}
	
	
	/**
	 * On Android N and later, shares a content URI from FileProvider with the authority
	 * packageName + ".provider", which must match a provider the app declares; earlier versions
	 * use a plain file URI.
	 */
	private void showPdfFile(String filePath) {
		File file = new File(filePath);
		// Getting target intent
		try {
			if (file.exists()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Uri path = FileProvider.getUriForFile(
							_activity,

							_activity.getApplicationContext().getPackageName() + ".provider", file);
					final Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(path, "application/pdf");
					// Read access is granted to every activity that can handle the intent, so
					// whichever viewer the user picks can open the content URI.
					List<ResolveInfo> resInfoList = _activity.getPackageManager().queryIntentActivities(pdfIntent,
							PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList) {
						String packageName = resolveInfo.activityInfo.packageName;
						_activity.grantUriPermission(packageName, path, Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					_activity.startActivity(pdfIntent);
				} else {
					Uri path = Uri.fromFile(file);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, "application/pdf");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					_activity.startActivity(intent);
				}
			} else {
				// A missing file only shows a toast and does not try the in-app viewer.
				Toast.makeText(_activity, _activity.getResources().getString(R.string.file_not_exists),
						Toast.LENGTH_SHORT).show();

			}
		} catch (ActivityNotFoundException e) {
			openPdfIntent(filePath);
		} catch (Exception e) {
			e.printStackTrace();
			openPdfIntent(filePath);
		}

	}
	
	 /**
	  * Writes the bitmap to one fixed file under the app's external files directory in "School
	  * Diary/temp/", replacing any earlier copy, so each share overwrites the last. Any exception
	  * returns null.
	  */
	 private static File savebitmap(Context context,Bitmap bmp) {
	        String extr = StorageUtil.INSTANCE.getExternalFilesDir().getAbsolutePath()+"/School Diary/temp/";
	        String fileName = "sketchpad.jpg";
	        try{
	            
	           File dir = new File(extr);
	            if(!dir.exists())
	                dir.mkdirs();
	            File myPath = new File(dir, fileName);
	            if(myPath.exists())
	            {
	                myPath.delete();
	            }
	            FileOutputStream fos = new FileOutputStream(myPath);

	            try {
	                // Encoded as PNG, where the quality argument has no effect. The finally block
	                // closes the stream even if compress or flush throws.
	                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
	                fos.flush();
	            } finally {
	                fos.close();
	            }
	             
	            BitmapUtils.scanFile(context, myPath.getAbsolutePath());
	            return myPath;
	        } catch (FileNotFoundException e) {
	        	e.printStackTrace();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }catch (Exception e) {
	        	e.printStackTrace();
	        }
	        
	        return null;
	    }
	 
	 
	 /**
	  * Full-screen pager over mediaList opened at a given index, with back, share and forward
	  * buttons. Audio playback is stopped through the pager adapter whenever the dialog closes or
	  * the page changes.
	  */
	 public static class MyDialogFragment extends DialogFragment {
		   	
		   	/**
		   	 * Index into mediaList of the page shown first.
		   	 */
		   	private int position;
		   	/**
		   	 * True when the dialog opens on an audio item. It is consumed once, on the first
		   	 * settled page, to start playback.
		   	 */
		   	private boolean initiate=false;
		   	/**
		   	 * The activity passed in. Share and forward cast it to Activity to start intents.
		   	 */
		   	private Context context;
		   	private List<MediaDetails>mediaList;
		   	private FullScreenImageAdapter adapter;	
		   	private long loggedInUserId;

		   	// The system recreates a showing dialog through this constructor after a rotation or a
		   	// process restore. The media list isn't kept, so that dialog closes and the item is opened again.
		   	public MyDialogFragment() {
		   		this(null, 0, new ArrayList<MediaDetails>(), 0);
		   	}

		   	public MyDialogFragment(Context context,int position,List<MediaDetails>mediaList, long loggedInUserId) {
					this.position = position;
					this.context = context;
					this.mediaList = mediaList;
					this.loggedInUserId = loggedInUserId;

		   }

		   @Override
		   public void onCreate(Bundle savedInstanceState) {
		      super.onCreate(savedInstanceState);
		      // Applies ActivityTheme as the dialog style.
		      setStyle(DialogFragment.STYLE_NORMAL, R.style.ActivityTheme);
		      if (savedInstanceState != null) dismiss();
		   }

		   @Override
		   public void onStart() {
		        super.onStart();
		      
		        // getDialog can return null, for example when the fragment is not shown as a
		        // dialog. Otherwise the window is stretched to fill the screen.
		        Dialog dialog = getDialog();
		        if (dialog != null)
		        {
		            int width = ViewGroup.LayoutParams.MATCH_PARENT;
		            int height = ViewGroup.LayoutParams.MATCH_PARENT;
		            dialog.getWindow().setLayout(width, height);
		        }
		    }
		   
		   @Override
		   public void onCancel(DialogInterface dialog) {
		   	super.onCancel(dialog);
		   	// Stops any playing audio when the dialog is cancelled with back or an outside touch.
		   	adapter.resetAudio();
		   }
		   

		   @Override    
		   public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		          View rootView = inflater.inflate(
		                  R.layout_2.activity_fullscreen_view, container, false);
		       
		          final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		          
		          final TextView txtPicNumber = (TextView) rootView.findViewById(R.id.txtPicNumber);
		          
		          final TextView txtPicName = (TextView) rootView.findViewById(R.id.txtPicName);
		          
		          
		          txtPicNumber.setOnClickListener(new View.OnClickListener() {	
		      	        @Override		
		      	        public void onClick(View view) {
		      	    		
		      	        	adapter.resetAudio();
		      	        	dismiss();
		      	        
		      	        }
		      	    });
		          
		          
		          ImageButton imageButtonBack  = (ImageButton) rootView.findViewById(R.id.btnBack);
				  
		  			IOUtils.buttonEffectWhite(rootView.findViewById(R.id.btnBack));
		  			imageButtonBack.setOnClickListener(new View.OnClickListener() {	
			      	        @Override		
			      	        public void onClick(View view) {
			      	    		
			      	        	adapter.resetAudio();
		      	    			dismiss();
		      	    			
			      	        }
			      	    });

		  			
		  			// The same "audio" prefix test as the grid decides whether playback starts
		  			// automatically.
		  			if(mediaList.get(position).getType().contains("audio/mp3".split("/")[0]))
		  			{
		  				initiate= true;
		  			}
		  			else
		  			{
		  				initiate= false;
		  			}
		  			
		  			
		  			  		 adapter = new FullScreenImageAdapter(getActivity(),
		                  mediaList,initiate,false);  
		  			
		  			
		      	     viewPager.setAdapter(adapter);
		      	    viewPager.setCurrentItem(position);
		      	     txtPicNumber.setText((position)+"/"+ mediaList.size());
		      	      
		      	     
		  			
		  		
		  			final ImageButton btnForword = (ImageButton) rootView.findViewById(R.id.btnForward);
		  			ImageButton btnShare = (ImageButton) rootView.findViewById(R.id.btnShare);
		  			IOUtils.buttonEffectWhite(rootView.findViewById(R.id.btnForward));
		  			IOUtils.buttonEffectWhite(rootView.findViewById(R.id.btnShare));
		  			
		  			// Stops audio, then shares the current page. An exact "image/jpg" type goes
		  			// through shareImage; every other type is shared as a FileProvider content
		  			// URI, with its MIME type read from the content resolver.
		  			btnShare.setOnClickListener(new View.OnClickListener() {
		  			
		  				@Override 
		  				public void onClick(View v) {
		  					adapter.resetAudio();
		  					WallResponse entry = new WallResponse();
		  					entry.setMessageType(mediaList.get(viewPager.getCurrentItem()).getType());
		  					entry.setMediaPath(mediaList.get(viewPager.getCurrentItem()).getMediaPath());


		  					
		  					// equalsIgnoreCase needs an exact match, so types like "image/png"
		  					// take the else branch.
		  					if(mediaList.get(viewPager.getCurrentItem()).getType().equalsIgnoreCase("image/jpg")){
		  						
		  						
		  						Intent shareIntentFeeling= shareImage(context,mediaList.get(viewPager.getCurrentItem()).getMediaPath());
		  				    
		  				     ((Activity) context).startActivity(Intent.createChooser(shareIntentFeeling,getResources().getString(R.string.share_images)));  
		  						
		  		
		  						
		  					}
		  					else{
		  						Uri screenshotUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(mediaList.get(viewPager.getCurrentItem()).getMediaPath()));
		  						 Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		  						    sharingIntent.setType(context.getContentResolver().getType(screenshotUri));
		  						    sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		  						    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		  						    ((Activity) context).startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_sound_file)));
		  					}
		  					
		  			}
		  			
		  			});
		  			
		  			
		  			
		  			
		  			// Stops audio and looks up the user's database helper, returning silently if
		  			// that lookup throws. Users with role "user" go to the tag list when they have
		  			// exactly one child and to child selection otherwise; every other role goes
		  			// straight to the tag list.
		  			btnForword.setOnClickListener(new View.OnClickListener() {

						@Override			
						public void onClick(View v) {
							adapter.resetAudio();

							WallResponse entry = new WallResponse();
							entry.setMessageType(mediaList.get(viewPager.getCurrentItem()).getType());
							entry.setMediaPath(mediaList.get(viewPager.getCurrentItem()).getMediaPath());

					    	SqliteHelper.DatabaseHandler mOpenHelper = null;
							try {
								mOpenHelper = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}

							// The first element is put into an intent as Serializable, so the
							// list's elements must implement it.
							List children  = mOpenHelper.getChildrenByParent(loggedInUserId);

							UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

							if(userPreferenceManager.getUserRole().equals("user") )
						   {

								if (children.size() == 1 ) {

									// Request code 100 is started on the host activity, so that
									// activity, not this fragment, receives the result.
									Intent intent = new Intent(context, TagsContactsListActivity.class);
									intent.putExtra("forword", entry);
									intent.putExtra("child_details", (Serializable) children.get(0));
									((Activity) context).startActivityForResult(intent, 100);

								}
								else
								{
									Intent intent = new Intent(context, SelectChildActivity.class);
									intent.putExtra("forword", entry);
									// This branch starts from the fragment and asks for no result.
									startActivity(intent);
								}


		  					}
		  					
		  					else
		  					{
		  						Intent intent = new Intent(context, TagsContactsListActivity.class);
		  						intent.putExtra("forword", entry);
		  						((Activity) context).startActivityForResult(intent, 100);
		  					}
		  					
							

						}
					});
		  			
		  			
		  			  // All per-page work happens in onPageScrolled once the pager settles. That
		  			  // callback also fires on the first layout, which is how the label, name and
		  			  // auto-play first get applied.
		  			  viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
					   { 
					    	@Override 
					    	public void onPageScrollStateChanged(int position) 
					    	{ 
					    	
					    	} 

					    		@Override 
					    		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
					    		{		    		
					    					    		// Calls made during a drag have a non-zero pixel
					    					    		// offset and are ignored, so the updates below run
					    					    		// only on a settled page.
					    					    		if (positionOffsetPixels != 0) {
					    					    			return;
					    					    		}
					    					    		txtPicNumber.setText((position+1)+"/"+mediaList.size());
					    					    		 
								    		Logger.logger("mediaList.get(arg0).getMediaPath()= "+mediaList.get(position).getMediaPath());
								    		 String filename = IOUtils.getFileName(mediaList.get(position).getMediaPath());
					    					    		
								    		 
								    		 // Math.min keeps substring in range: a 20-character
								    		 // name shows its first 15 characters, and a
								    		 // 9-character name shows whole.
								    		 String subStr = filename.substring(0, Math.min(filename.length(), 15));
								    				 
					    					    					    	
								    		 txtPicName.setText(subStr);
					    					    				    	
					    					    	
					    					    	// Stops audio on every settled page, so playback
					    					    	// never carries over to the next item.
					    					    	adapter.resetAudio(); 
					    					    	
					    					    	// Forwarding is hidden for any type containing
					    					    	// "application".
					    					    	if (mediaList.get(position).getType().contains(
															"application/pdf".split("/")[0])) {


					    					    		btnForword.setVisibility(View.INVISIBLE);
					    					    	}
					    					    	else
					    					    	 {
					    					    		 btnForword.setVisibility(View.VISIBLE);
					    					    	 }
					    					    	
					    					    	
					    					    	// Auto-start audio playback once when opened on an audio item
					    					    	if(initiate)
					    					    	{
						     				                  
					    					    		// Cleared before the click, so auto-play runs only
					    					    		// once for the life of this dialog.
					    					    		initiate =false;
						     				                   ((ImageView) viewPager.getChildAt(0).findViewById
						     				                		   (R.id.btnAudio)).performClick();
					    					    	} 
					    	    } 
					    	
					    		 
					    		
					    		
					    		@Override 
					    		public void onPageSelected(int position) 
					    		{ 
					    	
					    	
					    		
					    	} 
					    	});
		 
		        		 
		   return rootView;
		       
		   }
		   /**
		    * Refreshes the pager only when the given index is within mediaList.
		    */
		   protected void refreshPager(int position2) {
			{
				if (position2 < mediaList.size()) {
					adapter.notifyDataSetChanged();
				}
			}
			
		}


	}
	 
	 public static Intent shareImage(Context context,String imagePath){
		 
		 File file=savebitmap(context, BitmapUtils.drawText(context, imagePath));
         
	        Intent shareIntentFeeling = new Intent(Intent.ACTION_SEND);
		   
	        // Before Lollipop, FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET is used; from Lollipop on,
	        // FLAG_ACTIVITY_NEW_DOCUMENT.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				shareIntentFeeling.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	 		}
	 		else{
	 			shareIntentFeeling.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
	 		}
	        shareIntentFeeling.setType("image/*");
	        if (file != null) {
	            shareIntentFeeling.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
	            shareIntentFeeling.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        }

	        return shareIntentFeeling;    
	}
	
	/**
	 * Opens the in-app viewer, passing the path under the "net.sf.andpdf.extra.PDFFILENAME" extra.
	 * Any exception is printed and not rethrown, so this is the last fallback.
	 */
	private void openPdfIntent(String file) {
		try {

			Intent marketIntent = new Intent(_activity, MyPDFViewerActivity.class);
			marketIntent.putExtra("net.sf.andpdf.extra.PDFFILENAME", file);
			_activity.startActivity(marketIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
}
