/*
 * Renders agenda entries in a list and handles taps on them. Each row shows the day number and
 * weekday, the description, an icon and label for the event type, an attachment thumbnail or file
 * icon, a holiday marker and approval controls, and today's row is tinted. Tapping an image
 * attachment opens a preview dialog. Other files open in an external viewer and are downloaded
 * first when there is no local copy; the saved path is then written back through the database. The
 * approve and reject buttons store the row's position in selectedPosition, then show dialogs that
 * start background tasks. A successful task updates the model's status and calls
 * notifyDataSetChanged, so getView draws the row again.
 */
package com.rennonor.SchoolDiary.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.rey.material.widget.Button;
import com.squareup.picasso.Picasso;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.EventsAgendaActivity;
import com.rennonor.SchoolDiary.async.EventsTask;
import com.rennonor.SchoolDiary.async.NewWallTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.fragments.ImagePreviewFragment;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.AgendaModel;
import com.rennonor.SchoolDiary.pojo.Attachment;
import com.rennonor.SchoolDiary.pojo.MediaDetails;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The list passed in becomes both items and the ArrayAdapter's own list, so positions in getView
 * index the same entries the superclass counts.
 */
public class EventsAgendaAdapter extends ArrayAdapter<AgendaModel> {

    /**
     * A new EditText is created on each rejectedEvent call and kept here so the dialog's click
     * handler can read the reason typed into it.
     */
    private EditText edtReject;
    /**
     * Used as the key for role preferences, the module check, database access and every background
     * task this adapter starts.
     */
    private long loggedInUserId;
    /**
     * Only stored and returned by the accessors below; the rest of the adapter works through
     * context.
     */
    private Activity activity;
    private ArrayList<AgendaModel> items;
    private Context context;
    /**
     * True when the stored role equals "user" ignoring case; such users never see the arrow on
     * grade or parent events.
     */
    private boolean isParent;
    /**
     * Read once in the constructor, so the highlighted row is the one matching the day the adapter
     * was built.
     */
    private int todaysDate;
    /**
     * day is overwritten on every getView call and only holds the weekday of the row being bound.
     */
    private String todaysMonth, day;
    private LayoutInflater inflater;

    public EventsAgendaAdapter(Context context, int resource, ArrayList<AgendaModel> objects, long loggedInUserId) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
        // The context is cast to Activity here, so constructing the adapter with any other Context
        // throws ClassCastException.
        this.inflater = ((Activity) context).getLayoutInflater();
        this.isParent = UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole().equalsIgnoreCase("user");
        this.todaysDate = Calendar.getInstance().get(Calendar.DATE);
        // Full month name in the default locale, for example "March", compared case-insensitively
        // with the model's month in getView.
        this.todaysMonth = new SimpleDateFormat("MMMM").format(Calendar.getInstance().getTime());
        this.loggedInUserId = loggedInUserId;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh row is inflated on every call and convertView is not reused, so each visibility
        // change below starts from the layout's defaults rather than from another row's state.
        final AgendaModel model = items.get(position);
        final ViewHolder holder = new ViewHolder();
        convertView = inflater.inflate(R.layout_2.agenda_list_item, parent, false);
        holder.eventDetailsLayout = (RelativeLayout) convertView.findViewById(R.id.eventDetailsLayout);
        holder.imageAttachMentLayout = (RelativeLayout) convertView.findViewById(R.id.imageAttachMentLayout);
        holder.textItem = (ImageView) convertView.findViewById(R.id.textDate);
        holder.textDescription = (TextView) convertView.findViewById(R.id.textDescription);
        holder.eventInfo = (TextView) convertView.findViewById(R.id.eventInfo);
        holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
        holder.imageAttachMent = (ImageView) convertView.findViewById(R.id.imageAttachMent);
        holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
        holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
        holder.textHoliday = (TextView) convertView.findViewById(R.id.textHoliday);
        holder.textRejected = (TextView) convertView.findViewById(R.id.textRejected);
        holder.layoutPending = (RelativeLayout) convertView.findViewById(R.id.layoutPending);
        holder.approveButton = (Button) convertView.findViewById(R.id.approveButton);
        holder.rejectButton = (Button) convertView.findViewById(R.id.rejectButton);
        holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
        holder.txtDay = (TextView) convertView.findViewById(R.id.txtDay);
        FontUtils.setFont(context, holder.txtDay, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);
        FontUtils.setFont(context, holder.textDescription, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, holder.textHoliday, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);
        FontUtils.setFont(context, holder.textRejected, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);
        FontUtils.setFont(context, holder.eventInfo, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);

        // cal serves two later steps: the weekday label here and the year check for today's
        // highlight.
        Date date1 = DateUtils.getDateFromString(model.getDateTime());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1);
        // "EEE" yields the short weekday name in the default locale, such as "Mon".
        SimpleDateFormat monthDate = new SimpleDateFormat("EEE");
        day = monthDate.format(cal.getTime());
        // getDate must hold a plain integer string; anything else makes Integer.parseInt throw
        // NumberFormatException and the row fails to bind.
        holder.txtDate.setText(getFormatedDay(Integer.parseInt(model.getDate())));
        holder.txtDay.setText(day);
        holder.textDescription.setText(model.getEventDescription());

        holder.approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // approvedEvent and rejectedEvent read the row from selectedPosition, so it has to
                // be set before either is called.
                selectedPosition = position;
                approvedEvent(model.getEventId());
            }
        });

        holder.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                rejectedEvent(model.getEventId());
            }
        });

        holder.imageAttachMentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.getAttachment() != null) {
                    // Mime types are matched by substring: "image/png" or "image/jpeg" takes the
                    // preview path, while "application/pdf" falls through to download-and-open.
                    // The mime type must be non-null whenever an attachment is present.
                    if (model.getAttachment().getMimeType().contains("jpg") || model.getAttachment().getMimeType().contains("png") ||
                            model.getAttachment().getMimeType().contains("jpeg")) {
                        loadImageFromLocal(holder.imageAttachMent, model.getAttachment(), StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Images/");
                    } else {
                        fetchMediaAttachMent(model.getAttachment(), model.getAttachment().getMimeType());
                    }
                }
            }
        });

        // Types are compared ignoring case. A type matching no branch keeps the layout's default
        // icon, label and arrow visibility.
        if (model.getEventType().equalsIgnoreCase("SchoolEvent")) {
            holder.ivImage.setImageResource(R.drawable.icon_school);
            holder.eventInfo.setText(context.getResources().getString(R.string.school_event));
            holder.arrow.setVisibility(View.GONE);
        } else if (model.getEventType().equalsIgnoreCase("GradeEvent")) {
            holder.ivImage.setImageResource(R.drawable.icon_grade);
            holder.eventInfo.setText(context.getResources().getString(R.string.grade_event));
            if (isParent) {
                holder.arrow.setVisibility(View.GONE);
            } else {
                holder.arrow.setVisibility(View.VISIBLE);
            }
        } else if (model.getEventType().equalsIgnoreCase("ParentEvent")) {
            holder.ivImage.setImageResource(R.drawable.icon_parent);
            holder.eventInfo.setText(context.getResources().getString(R.string.parent_event));
            if (isParent) {
                holder.arrow.setVisibility(View.GONE);
            } else {
                holder.arrow.setVisibility(View.VISIBLE);
            }
        } else if (model.getEventType().equalsIgnoreCase("staff_event")) {
            // Staff events reuse the parent icon and show the arrow for every role.
            holder.ivImage.setImageResource(R.drawable.icon_parent);
            holder.eventInfo.setText(context.getResources().getString(R.string.staff_event));
            holder.arrow.setVisibility(View.VISIBLE);
        } else if (model.getEventType().equalsIgnoreCase("birthday")) {
            holder.ivImage.setImageResource(R.drawable.icon_birthday);
            holder.eventInfo.setText(context.getResources().getString(R.string.birthday));
            holder.arrow.setVisibility(View.GONE);
        }

        // Image attachments are loaded from their URL by Glide. PDFs get a fixed icon, and other
        // types get an icon from IOUtils.getFileIcon. Picasso scales both icons to 200 by 200
        // pixels.
        if (model.getAttachment() != null) {
            holder.imageAttachMent.setVisibility(View.VISIBLE);
            holder.imageAttachMentLayout.setVisibility(View.VISIBLE);
            if (model.getAttachment().getMimeType().contains("jpg") || model.getAttachment().getMimeType().contains("png") ||
                    model.getAttachment().getMimeType().contains("jpeg")) {
                Glide.with(context).load(model.getAttachment().getUrl()).into(holder.imageAttachMent);
            } else {
                if (model.getAttachment().getMimeType().contains("pdf")) {
                    holder.imageAttachMent.setVisibility(View.GONE);
                    holder.imageIcon.setVisibility(View.VISIBLE);
                    Picasso.get().load(R.drawable.pdf_icon).resize(200, 200).into(holder.imageIcon);
                } else {
                    int icon_res_id = IOUtils.getFileIcon(model.getAttachment().getMimeType());

                    holder.imageAttachMent.setVisibility(View.GONE);
                    holder.imageIcon.setVisibility(View.VISIBLE);
                    Picasso.get().load(icon_res_id).resize(200, 200).into(holder.imageIcon);
                }
            }
        } else {
            holder.imageAttachMentLayout.setVisibility(View.GONE);
            holder.imageAttachMent.setVisibility(View.GONE);
            holder.imageIcon.setVisibility(View.GONE);
        }

        UserPreferenceManager userPreference = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

        String userType = userPreference.getUserRole();
        // All approval UI depends on this module check. When it fails, layoutPending and
        // textRejected keep their layout defaults.
        if (Common.INSTANCE.checkModule(context, "G7W64J", loggedInUserId)) {
            // Branch admins and coordinators see the rejected label for rejected events and the
            // approve and reject buttons for pending ones. Every other role has the buttons hidden
            // here.
            if (userType.equals("branchAdmin") || userType.equals("coordinator")) {
                if (model.getEventStatus() != null && model.getEventStatus().equals("rejected")) {
                    holder.textRejected.setVisibility(View.VISIBLE);
                } else {
                    holder.textRejected.setVisibility(View.GONE);
                }
                if (model.getEventStatus() != null && model.getEventStatus().equals("pendingApproval")) {
                    holder.layoutPending.setVisibility(View.VISIBLE);
                } else {
                    holder.layoutPending.setVisibility(View.GONE);
                }
            } else {
                holder.layoutPending.setVisibility(View.GONE);
            }

            // Teachers get a status line instead of buttons: orange pending text or red rejected
            // text. Roles here are compared case-sensitively, unlike the "user" check in the
            // constructor.
            if (model.getEventStatus() != null && userPreference.getUserRole() != null) {
                if (userPreference.getUserRole().equals("teacher") && model.getEventStatus().equals("pendingApproval")) {
                    holder.layoutPending.setVisibility(View.GONE);
                    holder.textRejected.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.textRejected.setText(context.getResources().getString(R.string.pending_for_approval));
                    holder.textRejected.setVisibility(View.VISIBLE);
                } else if (userType.equals("teacher") && model.getEventStatus().equals("rejected")) {
                    holder.layoutPending.setVisibility(View.GONE);
                    holder.textRejected.setTextColor(context.getResources().getColor(R.color.red));
                    holder.textRejected.setText(context.getResources().getString(R.string.rejected));
                    holder.textRejected.setVisibility(View.VISIBLE);
                }
            }
        }
        if (model.isHoliday()) {
            holder.textHoliday.setVisibility(View.VISIBLE);
        } else {
            holder.textHoliday.setVisibility(View.GONE);
        }

        // The highlight needs all three parts to match. Day and month come from the model's
        // separate fields, while the year comes from the parsed dateTime in cal.
        int calenderDate = Integer.parseInt(model.getDate());
        String calenderMonth = model.getMonth();

        //check Today's Date
        if ((todaysDate == calenderDate) && (calenderMonth.equalsIgnoreCase(todaysMonth))
                && cal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            holder.eventDetailsLayout.setBackgroundColor(Color.parseColor("#5087CEEB"));
        }
        return convertView;
    }

    /**
     * Every entry is typed "image/jpg" whatever its real mime type; the only caller is loadImage,
     * which is reached only from the jpg, png and jpeg branch in getView.
     */
    private ArrayList<MediaDetails> convertToMediaDetails(ArrayList<Attachment> items) {
        ArrayList<MediaDetails> list = new ArrayList<>();
        for (Attachment item : items) {
            MediaDetails entireItem = new MediaDetails();
            entireItem.setFileName(item.getFileName());
            entireItem.setMediaUrl(item.getUrl());
            entireItem.setType("image/jpg");
            list.add(entireItem);
        }
        return list;
    }

    /**
     * fetchMediaAttachMent sets reference to the Attachment before the download starts; onSuccess
     * casts it back.
     */
    private class AttachmentListener implements CustomListener.GetRecordedVWeetListener {

        private Object reference;

        @Override
        public void onSuccess(byte[] response, long userId) {
            try {
                Attachment item = (Attachment) reference;
                File file = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath()
                        + "/School Diary/Media/School Diary Attachments/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                String fileName;
                // If the stored name already contains that storage prefix, IOUtils.getNewFileName
                // derives the path. Otherwise a name from getNewFileName is placed under the app's
                // external files directory.
                if (item.getFileName() != null && item.getFileName().contains("/storage/emulated/0/School Diary/Media/School Diary Attachments")) {
                    fileName = IOUtils.getNewFileName(item.getFileName());
                } else {
                    fileName = StorageUtil.INSTANCE.getExternalFilesDir().getPath()
                            + "/School Diary/Media/School Diary Attachments/" + getNewFileName(item);
                }
                File mediaFile = new File(fileName);
                FileOutputStream fos = new FileOutputStream(mediaFile);
                fos.write(response);
                fos.flush();
                fos.close();

                try {
                    SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(userId).mOpenHelper;
                    item.setFileName(fileName);
                    db.updateAttachMent(item);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                showFile(fileName, item.getMimeType());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError() {

        }
    }

    /**
     * From Android N on, the file is shared through a FileProvider content URI, whose authority is
     * the package name plus ".provider" and must match the provider the app declares. Read and
     * write access is granted to every app that can handle the intent before launch. Older
     * versions pass a file URI directly. A missing file or the absence of any viewer app each
     * produce a toast instead.
     */
    private void showFile(String fileName, String mimeType) {
        File file = new File(fileName);
        try {
            if (file.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    Uri photoURI = FileProvider.getUriForFile(context,
                            context.getApplicationContext()
                                    .getPackageName() + ".provider", file);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(photoURI, IOUtils.getType(mimeType));
                    List<ResolveInfo> resInfoList = context.getPackageManager()
                            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } else {
                    Uri photoURI = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(photoURI, IOUtils.getType(mimeType));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(context, context.getResources().getString(R.string.no_application_found), Toast.LENGTH_SHORT).show();
            exception.printStackTrace();
        }
    }

    /**
     * Strips only the last extension and appends the attachment id and an extension derived from
     * the mime type. For example, "report.final.docx" with id 42 becomes "report.final_42."
     * followed by IOUtils.getFileExtension's result. A name with no dot is kept whole. The id
     * keeps attachments with identical names from overwriting each other.
     */
    private String getNewFileName(Attachment attachment) {
        String documentName;
        String baseName = new File(attachment.getFileName()).getName();
        int lastIndex = baseName.lastIndexOf('.');
        if (lastIndex != -1) {
            documentName = baseName.substring(0, lastIndex);
        } else {
            documentName = baseName;
        }
        return documentName + "_" + attachment.getAttachmentId() + "." + IOUtils.getFileExtension(attachment.getMimeType());
    }

    /**
     * The attachment's stored file name doubles as its local path. When that file exists it is
     * opened at once; otherwise NewWallTask.FetchAttachment downloads the URL, holding the context
     * only weakly, and AttachmentListener saves and opens the result.
     */
    private void fetchMediaAttachMent(Attachment reference, String mimeType) {
        String fileName = reference.getFileName();
        String url = reference.getUrl();
        if (fileName != null && new File(fileName).exists()) {
            showFile(fileName, mimeType);
        } else {
            AttachmentListener listener = new AttachmentListener();
            listener.reference = reference;
            NewWallTask.FetchAttachment fetchAttachment = new NewWallTask.FetchAttachment(new WeakReference<>(context), listener, url, loggedInUserId);
            fetchAttachment.fetchAttachment();
        }
    }

    /**
     * Every branch returns the number unchanged as text, so 1 gives "1", 12 gives "12" and 23
     * gives "23".
     */
    private String getFormatedDay(int i) {
        if (i >= 11 && i <= 13) {
            return i + "";
        }
        switch (i % 10) {
            case 1:
                return i + "";
            case 2:
                return i + "";
            case 3:
                return i + "";
            default:
                return i + "";
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The event is fetched from selectedPosition when the dialog is built and captured by the
     * listener, so a later tap on another row does not change which model gets marked approved.
     */
    public void approvedEvent(final long id) {
        final AgendaModel event = items.get(selectedPosition);
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(context.getResources().getString(R.string.app_name));

        // Setting Dialog Message
        alertDialog.setMessage(context.getResources().getString(R.string.are_you_sure_you_really_want_to_approve_this_event));

        // Setting Approve Button
        alertDialog.setButton(context.getResources().getString(R.string.approve), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Nothing changes locally until the task reports success; statusListener then sets
                // "approved" and redraws the list.
                new EventsTask.ApprovedEvent(context, statusListener(event, "approved"), id, loggedInUserId).execute();
            }
        });
        alertDialog.setButton2(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * The positive button is created with a null listener and replaced in onShow. A default dialog
     * button would dismiss the dialog even when the reason is empty; the replacement keeps it open
     * and shows a toast.
     */
    public void rejectedEvent(final long id) {
        final AgendaModel event = items.get(selectedPosition);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        edtReject = new EditText(context);
        edtReject.setPadding(10, 10, 10, 10);
        edtReject.setHint(context.getResources().getString(R.string.reject_reason_hint));
        edtReject.getBackground().mutate().setColorFilter(context.getResources().getColor(R.color.grey_black), PorterDuff.Mode.SRC_ATOP);
        builder.setTitle(context.getResources().getString(R.string.app_name));
        builder.setPositiveButton(context.getResources().getString(R.string.reject), null);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), null);

        builder.setView(edtReject);
        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // getButton only returns the button once the dialog is showing, which is why this
                // wiring happens inside onShow.
                android.widget.Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Trimming is used only for the emptiness test; the reason is sent exactly
                        // as typed, surrounding spaces included.
                        if (!edtReject.getText().toString().trim().equals("")) {
                            mAlertDialog.dismiss();
                            TaskExecutor.execute(new EventsTask.RejectedEvent(context, statusListener(event, "rejected"), id, edtReject.getText().toString(), loggedInUserId));
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.please_enter_the_reason_for_rejection), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        mAlertDialog.show();
    }

    /**
     * Written by the approve and reject click handlers in getView and read when the dialogs are
     * built and by the two listeners below.
     */
    private int selectedPosition;

    /**
     * Reads selectedPosition when the callback fires rather than when the request started, so it
     * marks whichever row was tapped last. An index error is caught and logged.
     */
    CustomListener.StringListener approvalListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {
            try {
                AgendaModel event = items.get(selectedPosition);
                event.setEventStatus("approved");
                notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {
        }

        @Override
        public void onUnauthorized() {
            Toast.makeText(context, context.getResources().getString(R.string.unauthorized_access), Toast.LENGTH_LONG).show();
        }

    };

    /**
     * Works like approvalListener but sets the status to "rejected" on the row at selectedPosition
     * when it fires.
     */
    CustomListener.StringListener rejectListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {
            try {
                AgendaModel event = items.get(selectedPosition);
                event.setEventStatus("rejected");
                notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {
        }

        @Override
        public void onUnauthorized() {
            Toast.makeText(context, context.getResources().getString(R.string.unauthorized_access), Toast.LENGTH_LONG).show();
        }

    };

    /**
     * Binds one specific model and target status, so the update lands on the right entry however
     * selectedPosition changes meanwhile. Errors leave the row untouched, and an unauthorized
     * response shows a toast.
     */
    private CustomListener.StringListener statusListener(final AgendaModel event, final String status) {
        return new CustomListener.StringListener() {
            @Override
            public void onSuccess(String response, long userId) {
                event.setEventStatus(status);
                notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onUnauthorized() {
                Toast.makeText(context, context.getResources().getString(R.string.unauthorized_access), Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Looks for the attachment's file name inside the images folder. When that file exists it is
     * first passed to BitmapUtils.scanFile, and then loadImage opens the preview dialog.
     */
    private void loadImageFromLocal(ImageView imageView, Attachment attachment, String mediaResource) {
        String path = StorageUtil.INSTANCE.getExternalFilesDir().getPath();
        File checkFile = new File(path + "/School Diary/Media/School Diary Images/" + attachment.getFileName());
        if (checkFile.exists()) {
            BitmapUtils.scanFile(context, path + "/School Diary/Media/School Diary Images/" + attachment.getFileName());
            loadImage(attachment);
        } else {
            File file = new File(path + "/School Diary/Media/School Diary Images/" + attachment.getFileName());
            if (file.exists()) {
                BitmapUtils.scanFile(context, path + "/School Diary/Media/School Diary Images/" + attachment.getFileName());
                Picasso.get().load(file).into(imageView);
            } else {
                loadImage(attachment);
            }
        }
    }

    /**
     * The context must be an EventsAgendaActivity, or the cast throws. The preview gets a one-item
     * list and starts at index 0.
     */
    private void loadImage(Attachment attachment) {
        FragmentTransaction ft = ((EventsAgendaActivity) context).getSupportFragmentManager().beginTransaction();
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        ImagePreviewFragment previewFragment = new ImagePreviewFragment(0, convertToMediaDetails(attachments));
        previewFragment.show(ft, "ImagePreviewFragment");
    }

    /**
     * Filled fresh on every getView call and never stored as a view tag; it lives only as long as
     * that row and the click listeners that capture it.
     */
    static class ViewHolder {
        RelativeLayout eventDetailsLayout;
        ImageView textItem;
        TextView textDescription;
        TextView eventInfo;
        ImageView ivImage;
        ImageView imageAttachMent;
        ImageView arrow;
        TextView textHoliday;
        RelativeLayout imageAttachMentLayout, layoutPending;
        TextView textRejected;
        Button approveButton, rejectButton;
        TextView txtDate;
        TextView txtDay;
        ImageView imageIcon;
    }
}
