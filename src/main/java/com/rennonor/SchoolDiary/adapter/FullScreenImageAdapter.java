/*
 * Backs a ViewPager that shows one media item per page, full screen. instantiateItem inflates a
 * page per item and picks how to show it from the item's type string. Images load from their URL
 * through Glide when isUrl is set, and are otherwise decoded from their file path. Audio items
 * swap the image for a play button. All audio pages share the one MediaPlayer in mp: fetchMedia
 * toggles it, lastView remembers the button of the track last started so the completion listener
 * can restore its play icon, and resetAudio lets the caller pause playback.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.MediaDetails;
import com.rennonor.SchoolDiary.view.TouchImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FullScreenImageAdapter extends PagerAdapter {

    /** The mp. */
    private MediaPlayer mp;

    /** The last view. */
    private ImageView lastView;

    /**
     * Fires when a started track ends. fetchMedia sets lastView before starting the player, so it
     * points at the button that started this track.
     */
    MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            lastView.setImageResource(R.drawable.btn_play);
        }
    };

    private Activity _activity;
    private List<MediaDetails> mediaList;
    private LayoutInflater inflater;
    /** Whether the images are shown from their media URLs rather than from their files on the device. */
    private boolean isUrl;

    // Constructor; the caller plays an audio first item itself when initiate is set
    public FullScreenImageAdapter(Activity activity,
                                  List<MediaDetails> mediaList, boolean initiate, boolean isUrl) {
        this._activity = activity;
        this.mediaList = mediaList;
        this.isUrl = isUrl;
        // Created idle so that isPlaying and resetAudio work before any audio tap. fetchMedia
        // releases and replaces it on each new start.
        mp = new MediaPlayer();
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page root itself as the key, so the match is by
        // identity. The cast requires the layout's root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        TouchImageView imgDisplay;
        ImageView btnAudio;

        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View viewLayout = inflater.inflate(R.layout_2.layout_full_media,
                container, false);
        imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
        btnAudio = (ImageView) viewLayout.findViewById(R.id.btnAudio);

        btnAudio.setImageResource(R.drawable.btn_play);

        MediaDetails mediaDetails = mediaList.get(position);

        // "image/jpg".split("/")[0] is "image", so any type containing that word matches, such as
        // "image/png". The same holds for "audio" in the audio branch below.
        if (isUrl && mediaDetails.getType().contains("image/jpg".split("/")[0])) {
            Glide.with(_activity).load(mediaDetails.getMediaUrl()).into(imgDisplay);
        } else if (mediaDetails.getType().contains("image/jpg".split("/")[0])) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Decodes the whole file at full size in 32-bit colour on the calling thread.
            Bitmap src = BitmapFactory.decodeFile(
                    mediaList.get(position).getMediaPath(), options);
            imgDisplay.setImageBitmap(src);

        } else if (mediaDetails.getType().contains("audio/mp3".split("/")[0])) {
            imgDisplay.setVisibility(View.GONE);
            btnAudio.setVisibility(View.VISIBLE);
            btnAudio.setImageResource(R.drawable.btn_play);
            // The listener captures position and reads the path from mediaList only at tap time.
            btnAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchMedia(v, mediaList.get(position).getMediaPath(),position);

                }
            });
        }
        // Add the view to the viewpager object
        ((ViewPager) container).addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    public void resetAudio(){
        // Only pauses; the play button icon is left as it is.
        if (mp.isPlaying()) {
            mp.pause();
        }
    }

    /**
     * Fetch media.
     *
     * @param vi
     *            the vi
     * @param parents
     *            the parents
     */
    private void fetchMedia( View vi, String parents,int pos) {
        ImageView v = (ImageView) vi;

        // Any tap while a track plays pauses it, whichever page started it, and the tapped button
        // shows the play icon again.
        if (mp.isPlaying()) {
            mp.pause();
            v.setImageResource(R.drawable.btn_play);

        } else {
            v.setImageResource(R.drawable.btn_record_stop);
            lastView = v;
            File audioFile = new File(parents);
            if (audioFile.exists()) {
                try {
                    // A paused player is never resumed. Each start releases it and builds a fresh
                    // one, so a paused track starts again from the beginning.
                    mp.release();
                    mp = new MediaPlayer();
                    mp.setDataSource(parents);
                    // prepare is synchronous and blocks until the file is ready to play.
                    mp.prepare();
                    mp.start();
                    mp.setOnCompletionListener(listener);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    v.setImageResource(R.drawable.btn_play);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    v.setImageResource(R.drawable.btn_play);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    v.setImageResource(R.drawable.btn_play);
                } catch (IOException e) {
                    e.printStackTrace();
                    v.setImageResource(R.drawable.btn_play);
                }
            }

        }
    }
}
