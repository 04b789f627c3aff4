/*
 * Binds a list of Wall entries to rows. Entries created by others get a left-hand layout and the
 * session user's own entries get a right-hand one, and each entry is shown as text, a
 * voice-message button, an image thumbnail or a file icon according to its message type. When no
 * local copy is known, taps start a download through NewWallTask.FetchAttachment; the bytes are
 * saved under the app's external files directory, the new path is recorded in the database, and
 * the file is then opened or played. The fields wall, clickedPosition and lastView are shared
 * between getView's click handlers and the download callbacks, so forWall snapshots the first two
 * when a download starts. One MediaPlayer serves every row, so starting one voice message pauses
 * any other.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.ImageZomentActivity;
import com.rennonor.SchoolDiary.activity.v2.MyPDFViewerActivity;
import com.rennonor.SchoolDiary.activity.v2.WallCommentListActivity;
import com.rennonor.SchoolDiary.async.NewWallTask;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.StorageUtil;
import com.rennonor.SchoolDiary.util.ThumbnailLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyWallApproveListAdapter extends ArrayAdapter<Wall>
{
    /**
     * Cast to Activity in getView and when loading thumbnails, so the adapter must be built with
     * an Activity context.
     */
    private Context context;
    /**
     * Backing list read directly by getCount, getItem and getView; it is not handed to the
     * superclass.
     */
    private ArrayList<Wall> data=null;
    private EditText edtMessage;
    private EditText edtReject;
    private ListView listMessages;
    private int threadPosition;
    //position of the last clicked item
    protected int clickedPosition = 0;
    /**
     * When non-empty, text entries that contain it have each occurrence wrapped in a coloured font
     * tag by highlightText.
     */
    private String searchItem;
    /**
     * Handle taken from the per-user SqliteHelper each time a download callback stores a media
     * path.
     */
    private SqliteHelper.DatabaseHandler db;
    /**
     * Decides whose preferences supply the session user in getView and which account image and
     * audio downloads use; attachment downloads use AppRennonor.getLoggedInUserId() instead.
     */
    private long loggedInUserId;
    
    public MyWallApproveListAdapter(Context context, ArrayList<Wall> data, long userId)
    {
        // The layout given here only satisfies ArrayAdapter's constructor; getView inflates its
        // own layouts, and since no list reaches the superclass, the count and item overrides
        // below are what expose the rows of data.
        super(context, R.layout_2.my_wall_response_comment_list_item_right);
        this.context=context;
        this.data=data;
        this.loggedInUserId = userId;

        // Created up front so getView's isPlaying check and the first voice tap have a player to
        // query before any audio is loaded.
        mp = new MediaPlayer();
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Wall getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Positions double as ids, so an entry's id changes when entries before it are inserted or
        // removed.
        return position;
    }

    /**
     * Built anew for every row; ly_bubble, imgIsDelivered and txtSeen are looked up only for the
     * session user's own entries and stay null for others.
     */
    public class ViewHolder
    {
        public ImageView imgIsVoiceMessage,imageAttachMent,imgIsDelivered,isFail, imageZomentView;
        public TextView txtMessage;
        public TextView txtTime;
        public TextView txtDate;
        public Button btnEdit;
        public Button btnApprove;
        public Button btnReject;
        public TextView txtSeen;
        public ProgressBar progressBarLoader;
        RelativeLayout ly_bubble;
        RelativeLayout chatContainer;
    }

    /**
     * Single player shared by all rows; fetchMedia and the audio download callback release and
     * replace it before each new clip.
     */
    private MediaPlayer mp;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Lets vector drawables referenced from resources load in the views inflated below.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        final Wall comments = data.get(position);
        // convertView is not reused: a fresh row is inflated on every call, which is why lastView
        // has to be re-pointed when a playing row is redrawn.
        View      rowView=convertView;
        LayoutInflater inflater=((Activity) context).getLayoutInflater();



        ViewHolder holder = new ViewHolder();
        // The creator id is compared with the current user from loggedInUserId's preferences; for
        // example, creator 12 with session user 12 gets the right-hand layout, while creator 7
        // gets the left-hand one.
        long sessionUserId = UserPreferenceManager.Companion.forUser(loggedInUserId, context).getCurrentUser().getId();
        if (comments.getCreatedBy().getId() != (sessionUserId)) {
            rowView=inflater.inflate(R.layout_2.my_wall_approve_list_left_adapter, parent,false);

        } else {
            rowView=inflater.inflate(R.layout_2.my_wall_response_comment_list_item_right, parent,false);
            holder.ly_bubble =  rowView.findViewById(R.id.ly_bubble);

        }
        //Views displayed only for messages sent by loggedIn User
        if(comments.getCreatedBy().getId() == (sessionUserId))
        {
            holder.imgIsDelivered= rowView.findViewById(R.id.isDelivered);
            holder.txtSeen = rowView.findViewById(R.id.txtSeen);
        }
        holder.imageAttachMent = rowView.findViewById(R.id.imageAttachMent);
        holder.imageZomentView = rowView.findViewById(R.id.imageZomentView);
        holder.imgIsVoiceMessage = rowView.findViewById(R.id.imgIsVoiceMessage);
        holder.isFail = rowView.findViewById(R.id.isFail);
        holder.txtMessage = rowView.findViewById(R.id.txtMessage);
        holder.chatContainer = rowView.findViewById(R.id.chatContainer);
        holder.progressBarLoader = rowView.findViewById(R.id.ProgressBarLoader);
        holder.txtTime = rowView.findViewById(R.id.txtTime);
        holder.txtDate = rowView.findViewById(R.id.date);
        holder.txtTime.setText(DateUtils.getCommentTime(comments.getTimestamp()));
        holder.btnEdit = rowView.findViewById(R.id.btnEdit);
        holder.btnApprove = rowView.findViewById(R.id.btnApprove);
        holder.btnReject = rowView.findViewById(R.id.btnReject);


        // The row that showed the stop icon may have been replaced, so the redrawn playing row's
        // button gets the stop icon and becomes lastView, letting completion or a later tap reset
        // the visible button.
        if(mp.isPlaying() && position == clickedPosition){
            holder.imgIsVoiceMessage.setBackgroundResource(R.drawable.btn_record_stop);
            lastView = holder.imgIsVoiceMessage;
        }

        rowView.setTag(holder);


        //show the date only on the first comment of each day
        if (position == 0) {

            holder.txtDate.setText(DateUtils.getCommentDate(comments.getTimestamp()));
        } else {
            // Dates are compared as formatted strings, so two entries from the same day at 09:00
            // and 15:00 hide the second one's header, while position 0 always shows it.
            String currentCommentDate = DateUtils.getCommentDate(comments.getTimestamp());
            String previousCommentDate = DateUtils.getCommentDate(data.get(position - 1).getTimestamp());
            if (currentCommentDate.equals(previousCommentDate))
                holder.txtDate.setVisibility(View.GONE);
            else
                holder.txtDate.setText(DateUtils.getCommentDate(comments.getTimestamp()));
        }



        // "image/jpg".split("/")[0] is "image", so the spinner shows for any still-sending entry
        // whose type contains "image", such as "image/png".
        if((Constants.sendingMessages.contains(comments.getId()))&&(comments.getMessageType().contains("image/jpg".split("/")[0]))){

            holder.progressBarLoader.setVisibility(View.VISIBLE);

        }else{
            holder.progressBarLoader.setVisibility(View.GONE);
        }


        // Checks run in this order: a type containing "audio" wins, then exactly "text/plain",
        // then any type containing "image", then "application/pdf" in any case; anything else,
        // including "text/plain; charset=utf-8", falls to the generic file icon.
        if(comments.getMessageType().contains("audio/mp3".split("/")[0]))
        {
            holder.imgIsVoiceMessage.setVisibility(View.VISIBLE);
            holder.txtMessage.setVisibility(View.GONE);
            holder.imageAttachMent.setVisibility(View.GONE);
        }
        else if(comments.getMessageType().equals("text/plain"))
        {
            holder.txtMessage.setVisibility(View.VISIBLE);
            // The HTML path is taken only when searchItem occurs verbatim, since contains is
            // case-sensitive.
            if (searchItem != null && !TextUtils.isEmpty(searchItem) && comments.getText().contains(searchItem)){
                String text=highlightText(comments.getText());
                holder.txtMessage.setText(Html.fromHtml(text));
            }
            else {
                // Texts under 30 characters get a run of trailing spaces appended; longer ones are
                // shown unchanged.
                if(comments.getText().length()<30)
                {
                    holder.txtMessage.setText(comments.getText()+new String("                                 "));
                }
                else {
                    holder.txtMessage.setText(comments.getText());
                }
            }
            holder.imgIsVoiceMessage.setVisibility(View.GONE);
            holder.imageAttachMent.setVisibility(View.GONE);
        }

        else if(comments.getMessageType().contains("image/jpg".split("/")[0]))
        {

            holder.txtMessage.setVisibility(View.GONE);
            holder.imgIsVoiceMessage.setVisibility(View.GONE);
            holder.imageZomentView.setVisibility(View.VISIBLE);
            holder.imageZomentView.setBackground(null);
            holder.imageAttachMent.setVisibility(View.GONE);
            ThumbnailLoader loader = new ThumbnailLoader(context);
            // A local file is tried first: if it decodes, the bitmap is shown directly; if
            // decoding returns null, the thumbnail URL goes through ThumbnailLoader, keyed by the
            // URL's hashCode.
            if (comments.getMediaPath() != null && !TextUtils.isEmpty(comments.getMediaPath())) {
                Bitmap bitmap = IOUtils.decodeFile(new File(comments.getMediaPath()));
                holder.imageZomentView.setImageBitmap(bitmap);
                if (bitmap == null) {
                    String url = comments.getThumbUrl();
                    if (url != null && !TextUtils.isEmpty(url)) {
                        holder.imageZomentView.setTag(comments.getThumbUrl());
                        loader.DisplayImage(comments.getThumbUrl(),
                                Integer.toString(comments.getThumbUrl().hashCode()),
                                (Activity) context, holder.imageZomentView,null);
                    }
                }
            }
            else {
                // With no local path, the thumbnail URL is handed to Picasso instead of
                // ThumbnailLoader.
                String url = comments.getThumbUrl();
                if (url != null && !TextUtils.isEmpty(url)) {
                    holder.imageZomentView.setTag(comments.getThumbUrl());
                    Picasso.get().load(comments.getThumbUrl()).into(holder.imageZomentView);
                }
            }
        }
        else if(comments.getMessageType().equalsIgnoreCase("application/pdf")){

            holder.txtMessage.setVisibility(View.GONE);
            holder.imageZomentView.setVisibility(View.GONE);
            holder.imgIsVoiceMessage.setVisibility(View.GONE);
            // PDF rows show the attachment view without setting an image, so they keep whatever
            // drawable the layout declares.
            holder.imageAttachMent.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.txtMessage.setVisibility(View.GONE);
            holder.imageZomentView.setVisibility(View.GONE);
            holder.imgIsVoiceMessage.setVisibility(View.GONE);
            holder.imageAttachMent.setVisibility(View.VISIBLE);
            // The icon resource is chosen by IOUtils.getFileIcon from the full MIME type.
            int resID = IOUtils.getFileIcon(comments.getMessageType());
            holder.imageAttachMent.setImageResource(resID);
        }


        FontUtils.setFont(context,holder.txtMessage, FontUtils.MYRIADPRO_REGULAR,FontUtils.FONT_SIZE);


        // Attachment taps are not gated by btnRecordViewEnable. wall is set first because
        // showPdfFile and the download callback read its type, id and URL.
        holder.imageAttachMent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wall = comments;
                fetchMediaAttachMent(comments.getId(),comments.getMediaPath(), position);
            }
        });
        holder.imgIsVoiceMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Voice playback only reacts while WallCommentListActivity.btnRecordViewEnable is
                // true; wall must be set before fetchMedia because forWall captures it for the
                // download callback.
                if (WallCommentListActivity.btnRecordViewEnable){
                    wall = comments;
                    fetchMedia(v,comments.getId(), comments.getMediaPath(), position);
                }
            }
        });
        holder.imageZomentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WallCommentListActivity.btnRecordViewEnable){
                    wall = comments;
                    // Recorded so fetchImageListener can write the downloaded path back into data
                    // at this index.
                    clickedPosition = position;



                    // A path of at least three characters counts as a local copy and opens
                    // ImageZomentActivity at index 0; otherwise the image is downloaded first.
                    if(comments.getMediaPath() != null && comments.getMediaPath().length() >= 3){
                        Intent intent=new Intent(context, ImageZomentActivity.class);
                        intent.putExtra("imageSchoolDiarysPath", comments.getMediaPath());
                        intent.putExtra("position", 0);
                        context.startActivity(intent);
                    }

                    else{
                        fetchMediaImage(wall);
                    }
                }
            }
        });


        return rowView;
    }
    /**
     * String.replace wraps every occurrence; for example, searchItem "test" turns "test and
     * retest" into "<font color='#1E90FF'>test</font> and re<font color='#1E90FF'>test</font>".
     * The caller parses the result with Html.fromHtml, so markup-like characters already in the
     * text are interpreted too.
     */
    private String highlightText(String text){
        String prefix = "<font color='#1E90FF'>";
        String suffix = "</font>";

        text = text.replace(searchItem,  prefix + searchItem + suffix);

        return text;
    }

    /**
     * Voice button currently showing the stop icon. The completion listener, the error paths and
     * releaseMediaPlayer reset it to the play icon; it stays null until a row is tapped or redrawn
     * while playing.
     */
    private View lastView;

    /**
     * A null mediaPath starts a download of the URL stored at position, wrapped by forWall so the
     * callback sees the tapped wall. Any non-null path, even one whose file is gone, goes to
     * showPdfFile, which then shows the not-found toast.
     */
    private void fetchMediaAttachMent(Object wallId, String mediaPath, int position)
    {
        if(mediaPath == null)
            new NewWallTask.FetchAttachment(new WeakReference(context),forWall(getAttachMentListener),
                    data.get(position).getMediaUrl(), AppRennonor.getLoggedInUserId()).fetchAttachment();
        else
            showPdfFile(mediaPath);
    }

    /**
     * Opens the file at path with the MIME type of the wall field, so wall must be set first. On
     * Android N and later, a FileProvider content Uri under "<package>.provider" is used, because
     * file Uris cannot be shared with other apps there; earlier versions pass a file Uri directly.
     */
    private void showPdfFile(String path) {
        File file = new File(path);
        try {

            if (file.exists()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(photoURI, wall.getMessageType());

                    // Explicit read and write grants for every package that can handle the intent,
                    // plus the read flag on the intent itself, let whichever viewer is chosen open
                    // the content Uri.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }else {
                    Uri pdfUri = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(pdfUri, wall.getMessageType());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }else
                Toast.makeText(context, context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
        }catch (ActivityNotFoundException e) {
            // When no installed app handles the type, the path goes to the in-app
            // MyPDFViewerActivity under the extra key it reads; failures there are only logged.
            try {
                Intent intent = new Intent(context, MyPDFViewerActivity.class);
                intent.putExtra("net.sf.andpdf.extra.PDFFILENAME", path);
                context.startActivity(intent);
            }catch (Exception e1){
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves downloaded bytes as "<name>_<id><extension>" in the attachments folder, with name
     * taken from the media URL and extension from the wall's MIME type, then records the path and
     * opens it with showPdfFile. A database failure is logged but the file still opens; a write
     * failure skips opening. onError does nothing, so a failed attachment download shows no
     * message.
     */
    CustomListener.GetRecordedVWeetListener getAttachMentListener = new CustomListener.GetRecordedVWeetListener() {

        @Override
        public void onSuccess(byte[] responseMessage, long userId) {
            String name = IOUtils.getFileName(wall.getMediaUrl());
            try {
                File f = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Attachments/");
                // mkdirs creates every missing folder in the chain on first use; if it fails,
                // opening the stream below throws and the outer catch logs it.
                if (!f.exists())
                    f.mkdirs();

                String filePath = StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Attachments/"+name+"_" + wall.getId() + IOUtils.getFileExtension(wall.getMimeType());
                File file = new File(filePath);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(responseMessage);
                    fos.flush();
                } finally {
                    // Closing in finally releases the file handle even when the write throws.
                    fos.close();
                }
                try {
                    SqliteHelper sqliteHelper = AppRennonor.getSqliteHelper(userId);
                    db = sqliteHelper.mOpenHelper;
                    // Updating the path in memory and in the database means the next tap finds
                    // mediaPath set and opens the saved file without downloading.
                    wall.setMediaPath(filePath);
                    db.updateMediaPathInChatDetailByWall(wall);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                showPdfFile(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError() {

        }
    };

    /**
     * Same save-and-record flow as the attachment listener, but always with a ".jpg" name in the
     * images folder. It also writes the path into the entry at clickedPosition, which forWall has
     * set back to the tapped row, and asks BitmapUtils.scanFile to index the file. It then opens
     * ImageZomentActivity at index 0 even if the database update failed.
     */
    CustomListener.GetRecordedVWeetListener fetchImageListener = new CustomListener.GetRecordedVWeetListener() {

        @Override
        public void onSuccess(byte[] responseMessage, long userId) {
            String name = IOUtils.getFileName(wall.getMediaUrl());
            try {
                File f = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Images/");
                if (!f.exists())
                    f.mkdirs();

                String filePath = StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Images/"+name+"_"+ wall.getId() +".jpg";
                File file = new File(filePath);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(responseMessage);
                    fos.flush();
                } finally {
                    fos.close();
                }
                try {
                    SqliteHelper sqliteHelper = AppRennonor.getSqliteHelper(userId);
                    db = sqliteHelper.mOpenHelper;

                    wall.setMediaPath(filePath);
                    data.get(clickedPosition).setMediaPath(filePath);

                    db.updateMediaPathInChatDetailByWall(wall);

                    BitmapUtils.scanFile(context, filePath);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent=new Intent(context, ImageZomentActivity.class);
                intent.putExtra("imageSchoolDiarysPath", wall.getMediaPath());
                intent.putExtra("position", 0);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError() {

        }
    };

    /**
     * Reads the URL from the wall field, which the image click handler sets just before calling;
     * the response goes through forWall to fetchImageListener.
     */
    protected void fetchMediaImage(Wall chatMessage)
    {
        new NewWallTask.FetchAttachment(new WeakReference(context),
                forWall(fetchImageListener), wall.getMediaUrl(), loggedInUserId).fetchAttachment();
    }

    /**
     * Captures wall and clickedPosition when the download is requested. On success it swaps those
     * values in, runs the wrapped listener, then restores the values current at callback time. For
     * example, a download started from row 2 still saves its path into row 2 even if row 5 was
     * tapped meanwhile. onError delegates without swapping.
     */
    private CustomListener.GetRecordedVWeetListener forWall(final CustomListener.GetRecordedVWeetListener listener)
    {
        final Wall target = wall;
        final int targetPosition = clickedPosition;
        return new CustomListener.GetRecordedVWeetListener() {
            @Override
            public void onSuccess(byte[] responseMessage, long userId) {
                Wall current = wall;
                int currentPosition = clickedPosition;
                wall = target;
                clickedPosition = targetPosition;
                listener.onSuccess(responseMessage, userId);
                wall = current;
                clickedPosition = currentPosition;
            }

            @Override
            public void onError() {
                listener.onError();
            }
        };
    }

    /**
     * Saves audio as "<name>_<id>.mp3" in the audio folder, records the path, then replaces the
     * shared player and plays the file after a synchronous prepare. A write or playback failure,
     * like a failed download, clears isReadyForReply and puts the play icon back on lastView.
     */
    CustomListener.GetRecordedVWeetListener getRecordedVWeetListener = new CustomListener.GetRecordedVWeetListener() {

        @Override
        public void onSuccess(byte[] responseMessage, long userId) {
            String name = IOUtils.getFileName(wall.getMediaUrl());
            try {
                File f = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Audio/");
                if (!f.exists())
                    f.mkdirs();

                String filePath = StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Audio/"+name+"_"+ wall.getId() +".mp3";
                File file = new File(filePath);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(responseMessage);
                    fos.flush();
                } finally {
                    fos.close();
                }
                try {
                    SqliteHelper sqliteHelper = AppRennonor.getSqliteHelper(userId);
                    db = sqliteHelper.mOpenHelper;
                    wall.setMediaPath(filePath);
                    db.updateMediaPathInChatDetailByWall(wall);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                mp.release();
                mp= new MediaPlayer();
                mp.setDataSource(filePath);
                // The flag is raised before prepare; if prepare or start throws, the catch below
                // lowers it again.
                WallCommentListActivity.isReadyForReply = true;
                mp.prepare();
                mp.start();
                mp.setOnCompletionListener(listener);
            } catch (Exception e) {
                e.printStackTrace();
                WallCommentListActivity.isReadyForReply = false;
                lastView.setBackgroundResource(R.drawable.btn_play);
            }
        }

        @Override
        public void onError() {
            WallCommentListActivity.isReadyForReply = false;
            lastView.setBackgroundResource(R.drawable.btn_play);
        }
    };

    /**
     * Works as a toggle: tapping the playing row pauses it and shows play, while tapping another
     * row pauses the current clip, resets its button and starts the new one. A paused clip is not
     * resumed; the next tap builds a new player, so playback restarts from the beginning. Audio is
     * downloaded when mediaPath is null or the file is missing, otherwise it is played from disk.
     */
    private void fetchMedia(View v, Object wallId, String mediaPath, int position)
    {
        if(mp.isPlaying()){
            mp.pause();
            // Only the row that owns the playing clip stops here; other rows fall through, so one
            // tap both stops the old clip and starts the new one.
            if(clickedPosition == position)
            {
                v.setBackgroundResource(R.drawable.btn_play);
                return;
            }
        }

        if(lastView != null){
            lastView.setBackgroundResource(R.drawable.btn_play);
        }
        v.setBackgroundResource(R.drawable.btn_record_stop);
        lastView = v;
        clickedPosition = position;

        if(mediaPath == null)
            new NewWallTask.FetchAttachment(new WeakReference(context),forWall(getRecordedVWeetListener),
                    wall.getMediaUrl(), loggedInUserId).fetchAttachment();
        else {
            File file = new File(mediaPath);
            if(file.exists()) {
                try {

                    // The previous clip is released before a new player is built, and prepare runs
                    // synchronously on the calling thread.
                    mp.release();
                    mp= new MediaPlayer();
                    mp.setDataSource(mediaPath);

                    mp.prepare();
                    mp.start();
                    mp.setOnCompletionListener(listener);
                    WallCommentListActivity.isReadyForReply = true;
                }catch (Exception e) {
                    e.printStackTrace();
                    WallCommentListActivity.isReadyForReply = false;
                    lastView.setBackgroundResource(R.drawable.btn_play);
                }

            } else {
                new NewWallTask.FetchAttachment(new WeakReference(context),forWall(getRecordedVWeetListener),
                        wall.getMediaUrl(), loggedInUserId).fetchAttachment();
            }
        }
    }

    /**
     * Runs when a clip ends: clears isReadyForReply and turns lastView back to the play icon.
     */
    MediaPlayer.OnCompletionListener listener=new MediaPlayer.OnCompletionListener()
    {

        @Override
        public void onCompletion(MediaPlayer mp) {
            WallCommentListActivity.isReadyForReply = false;
            lastView.setBackgroundResource(R.drawable.btn_play);
        }
    };

    /**
     * Entry whose media is being opened or downloaded. Each click handler sets it and forWall
     * swaps it temporarily; showPdfFile reads its MIME type, and the listeners read its URL, id
     * and path.
     */
    private Wall wall;

    /**
     * Returns the current shared player; a new clip replaces it, so a reference kept by the caller
     * can go stale.
     */
    public MediaPlayer getMediaPlayer(){
        return mp;
    }

    /**
     * Stops playback and restores the play icon only while a clip is playing; the player is not
     * released, so getMediaPlayer still returns it and the next voice tap replaces it.
     */
    public void releaseMediaPlayer(){
        if(mp != null && mp.isPlaying()){
            lastView.setBackgroundResource(R.drawable.btn_play);
            mp.stop();
        }
    }
}
